package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * Stand-in for the MoPub SDK's banner custom event, which its mediation loads by the class name the
 * ad server names.
 */
public abstract class CustomEventBanner {

    protected abstract void loadBanner(Context context, CustomEventBannerListener listener, Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void onInvalidate();

    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView);

        void onBannerFailed(MoPubErrorCode errorCode);

        void onBannerClicked();

        void onLeaveApplication();

        void onBannerExpanded();

        void onBannerCollapsed();
    }
}
