// Stand-in for the swipe panel SDK's ad load callback (com.dianxinos.lazyswipe, served by no
// registry).
package com.dianxinos.lazyswipe.ad.view;

/**
 * a(error) the load failed, a(card) the ad card is ready.
 */
public interface e {
    void a(com.dcmobile.a error);

    void a(b card);
}
