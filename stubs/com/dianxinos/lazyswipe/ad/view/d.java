// Stand-in for the swipe panel SDK's ad click callback (com.dianxinos.lazyswipe, served by no
// registry).
package com.dianxinos.lazyswipe.ad.view;

/**
 * a() is a click on the ad.
 */
public interface d {
    void a();
}
