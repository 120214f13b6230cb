package com.pelvorix.android.ui.dlna;

import android.support.v7.widget.RecyclerView;

import app.filetask.Card2;

/**
 * A row of the home list holding a card (the devices to cast to); the card's views are bound
 * again when its data changes.
 */
public class DlnaDeviceFragment extends RecyclerView.ViewHolder {
    private final Card2 card;

    public DlnaDeviceFragment(Card2 card) {
        super(card.getView());
        this.card = card;
    }

    public void onDataChanged(Object data) {
        card.getView();
    }
}
