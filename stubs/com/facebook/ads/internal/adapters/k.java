package com.facebook.ads.internal.adapters;

import android.content.Context;

import com.facebook.ads.AdError;
import com.facebook.ads.internal.g.f;
import com.facebook.ads.internal.view.d;

import java.util.Map;

/**
 * Stand-in for the audience network SDK's native interstitial loader. No network SDK is bundled,
 * so a load reports no fill to its listener.
 */
public class k implements d, r {
    private com.facebook.ads.a.a listener;

    public void a(Context context, com.facebook.ads.a.a listener, Map<String, Object> data, f dataModel) {
        this.listener = listener;
        listener.a(this, AdError.NO_FILL);
    }

    public FacebookInterstitialAdapter.Orientation i() {
        return FacebookInterstitialAdapter.Orientation.UNSPECIFIED;
    }

    public void j() {
        listener = null;
    }
}
