package com.facebook.ads.internal.adapters;

import android.content.Context;

import com.facebook.ads.internal.g.f;

import java.util.Map;

/**
 * Stand-in for the audience network SDK's interstitial adapter base, which the bundled
 * FacebookInterstitialAdapter extends.
 */
public abstract class InterstitialAdapter implements r {

    public abstract void loadInterstitialAd(Context context, InterstitialAdapterListener listener, Map<String, Object> data, f dataModel);

    public abstract void onDestroy();

    public abstract boolean show();
}
