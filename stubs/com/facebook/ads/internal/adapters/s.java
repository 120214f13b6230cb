package com.facebook.ads.internal.adapters;

import android.content.Context;

/**
 * Stand-in for the audience network SDK's receiver of the ad activity's events for one ad. No
 * network ad activity is bundled, so registering (a) and unregistering (b) only mark its state.
 */
public class s {
    private final String uniqueId;
    private boolean registered = false;

    public s(Context context, String uniqueId, InterstitialAdapter adapter, InterstitialAdapterListener listener) {
        this.uniqueId = uniqueId;
    }

    public void a() {
        registered = true;
    }

    public void b() {
        registered = false;
    }
}
