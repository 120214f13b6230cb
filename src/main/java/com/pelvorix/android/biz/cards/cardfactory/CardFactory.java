package com.pelvorix.android.biz.cards.cardfactory;

/**
 * Plain stand-in for the content-card engine of the pages that show remote cards ("analysis", the
 * new-file log "lib_log"): the card server is not part of this build, so a page loads no cards and
 * has none to clear.
 */
public class CardFactory {
    private static final CardFactory instance = new CardFactory();

    public static CardFactory getInstance() {
        return instance;
    }

    public void loadCards(String page) {
    }

    public void clearCards(String page) {
    }
}
