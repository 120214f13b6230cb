package com.lemon.sweetcandy.ad.extra;

/**
 * Told when the ad of a card is clicked.
 */
public interface AdClickListener {
    void onAdClicked();
}
