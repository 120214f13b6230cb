package com.pelvorix.android.biz.cards.cardfactory;

/**
 * Hears of a card of a card list that changed (a card taken off the list).
 */
public interface CmsCardChangeListener {

    enum CHANGED {
        TYPE_ITEM_REMOVE
    }

    void onChanged(int position, CHANGED type);
}
