package com.rennenia.common.widget.dialog.vh;

import android.view.View;
import android.view.ViewGroup;

import com.rennenia.common.widget.dialog.ItemAdapter;

/**
 * A row that shows nothing, for data whose holder could not be made.
 */
public class EmptyViewHolder extends AbstractDialogViewHolder {
    public EmptyViewHolder(ViewGroup parent) {
        super(new View(parent.getContext()));
    }

    @Override
    public void onBindData(ItemAdapter.ItemData data, boolean selected) {
    }
}
