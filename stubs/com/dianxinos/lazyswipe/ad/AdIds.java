// Stand-in for the swipe panel SDK's placement ids (com.dianxinos.lazyswipe, served by no
// registry).
package com.dianxinos.lazyswipe.ad;

public class AdIds {
    /**
     * Source id the panel's search sends with each query.
     */
    public static final int SEARCH_SID = 1;
}
