/*
 * Adapts a MoPub custom-event banner to a bfn view in the same way as the Google adapter.
 * loadBanner merges local and server extras into one string map, strips MoPub's reserved keys,
 * configures and starts the bfn view, and wraps it in a LinearLayout. The bfo callbacks then
 * translate each event into the matching MoPub listener call, so loadBanner must run before any of
 * them.
 */
package com.cyratra.android.mediation;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;
import com.cyratra.android.utils.b;
import com.cyratra.android.utils.c;

import app.filetask.bfn;
import app.filetask.bfo;

import java.util.HashMap;
import java.util.Map;

public class MoPubCustomEventBanner extends CustomEventBanner implements bfo {

    private final static String TAG = MoPubCustomEventBanner.class.getSimpleName();

    //keys that should be ignore in custom parameters
    private final static String[] reservedKeys = {"Clickthrough-Url", "mopub-intent-ad-report", "com_mopub_ad_width", "com_mopub_ad_height", "broadcastIdentifier"};

    private CustomEventBanner.CustomEventBannerListener mListener;
    private LinearLayout mContainer;

    @Override
    protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        b.d(TAG, "loadBanner :: creating ad view");

        this.mListener = customEventBannerListener;

        HashMap<String, String> params = new HashMap<>();

        // Local extras are copied first through toString(), skipping nulls. Server extras are
        // written second, so on a shared key the server value wins: local {"x": 1} and server
        // {"x": "2"} give "2". Both maps are iterated directly, so neither may be null.
        for (String key : localExtras.keySet()) {
            Object value = localExtras.get(key);
            if (value != null) {
                params.put(key, value.toString());
            }
        }
        for (String key : serverExtras.keySet()) {
            String value = serverExtras.get(key);
            if (value != null) {
                params.put(key, value);
            }
        }

        for(String key : reservedKeys){
            params.remove(key);
        }


        bfn taboolaWidget = new bfn(context);
        taboolaWidget.a(this);

        taboolaWidget.a("mopub");

        c.a(taboolaWidget, params);

        taboolaWidget.a(params);
        taboolaWidget.c();

        b.d(TAG, "loadBanner :: ad view created, waiting to load");

        //wrap widget with a view container so mediation adapter can listen to changed in widget's size
        mContainer = new LinearLayout(context);
        ViewGroup.LayoutParams containerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContainer.setLayoutParams(containerLayoutParams);
        mContainer.addView(taboolaWidget);

    }

    /**
     * Nothing is released here; the container and listener stay referenced until the next load
     * replaces them.
     */
    @Override
    protected void onInvalidate() {

    }

    @Override
    public void onAdLoaded() {
        b.d(TAG, "ad successfully loaded");
        mListener.onBannerLoaded(mContainer);
    }

    @Override
    public void onAdFailedToLoad(String description) {
        b.a(TAG, "Failed to load Taboola ad. reason: " + description);
        // The failure description is only logged; MoPub always receives UNSPECIFIED.
        mListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
    }

    @Override
    public void onAdClicked() {
        mListener.onBannerClicked();
    }

    @Override
    public void onAdLeftApplication() {
        mListener.onLeaveApplication();
    }

    @Override
    public void onAdOpened() {
        // MoPub has no open or close events, so opened maps to expanded and closed maps to
        // collapsed.
        mListener.onBannerExpanded();
    }

    @Override
    public void onAdClosed() {
        mListener.onBannerCollapsed();
    }

}
