/*
 * Bridges a Google Mobile Ads custom-event banner request to a bfn view. requestBannerAd copies
 * the string extras into a map, passes that map with the server parameter to c.a, then configures
 * and starts a bfn built on the given context and wraps it in a LinearLayout. The object is handed
 * to the view's a method and implements bfo; its onAd* methods forward each event to the
 * CustomEventBannerListener saved by requestBannerAd, and the load event returns the container.
 * requestBannerAd must therefore run before any callback, since mListener and mContainer are both
 * assigned there.
 */
package com.cyratra.android.mediation;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.cyratra.android.utils.b;
import com.cyratra.android.utils.c;

import app.filetask.bfn;
import app.filetask.bfo;

import java.util.HashMap;
import java.util.Set;

/**
 * Custom event for Google's DFP (DoubleClick for Publishers).
 */

public class DfpCustomEventBanner implements CustomEventBanner, bfo {

    private static final String TAG = DfpCustomEventBanner.class.getSimpleName();

    /**
     * Set by requestBannerAd; every forwarding method below dereferences it.
     */
    private CustomEventBannerListener mListener;
    /**
     * Holds the single bfn view created per request; a later request replaces it.
     */
    private LinearLayout mContainer;

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        b.d(TAG, "requestBannerAd :: creating ad view");

        mListener = listener;

        //merge parameters from server and from application code
        HashMap<String, String> parameterMap = new HashMap<>();
        if(customEventExtras != null) {
            Set<String> keys = customEventExtras.keySet();
            for (String key : keys) {
                // Bundle.getString yields null for a value that is not a String, so only string
                // extras reach the map; for example, an int extra is skipped.
                String value = customEventExtras.getString(key);
                if (value != null) {
                    parameterMap.put(key, value);
                }
            }
        }
        else{
            b.d(TAG, "requestBannerAd :: Bundle is null");
        }
        c.a(serverParameter, parameterMap);

        //create ad
        bfn taboolaWidget = new bfn(context);
        taboolaWidget.a(this);
        taboolaWidget.a("dfp");
        //configure the widget according to custom params and extras
        c.a(taboolaWidget, parameterMap);

        // The same map is used twice, first by c.a together with the view and then by the view's
        // own a, before c() is called and loading is awaited.
        taboolaWidget.a(parameterMap);
        taboolaWidget.c();
        b.d(TAG, "requestBannerAd :: ad view created, waiting to load");

        //wrap widget with a view container so mediation adapter can listen to changed in widget's size
        mContainer = new LinearLayout(context);
        ViewGroup.LayoutParams containerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContainer.setLayoutParams(containerLayoutParams);
        mContainer.addView(taboolaWidget);

    }

    @Override
    public void onDestroy() {
        //no need in this.
    }

    @Override
    public void onPause() {
        //no need in this.
    }

    @Override
    public void onResume() {
        //no need in this.
    }

    // implementation of the ad listener

    @Override
    public void onAdLoaded() {
        b.d(TAG, "ad successfully loaded");
        // Google receives the wrapping container rather than the inner bfn view.
        mListener.onAdLoaded(mContainer);
    }

    @Override
    public void onAdFailedToLoad(String description) {
        b.a(TAG, "Failed to load Taboola ad. reason: " + description);
        // Only the log keeps the description; the listener gets the fixed code -1.
        mListener.onAdFailedToLoad(-1);
    }

    @Override
    public void onAdClicked() {
        // Click, leave, open and close events pass straight through with no state change.
        mListener.onAdClicked();
    }

    @Override
    public void onAdLeftApplication() {
        mListener.onAdLeftApplication();
    }

    @Override
    public void onAdOpened() {
        mListener.onAdOpened();
    }

    @Override
    public void onAdClosed() {
        mListener.onAdClosed();
    }
}
