package com.lemon.sweetcandy.ad.extra;

import com.dcmobile.a;

/**
 * Told the card built for a loaded ad, or why the load failed.
 */
public interface AdLoadListener {
    void onAdLoaded(BaseAdCard card);

    void onAdError(a error);
}
