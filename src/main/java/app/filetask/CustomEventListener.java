package app.filetask;

import com.torrobex.sdk.CustomEventError;

/**
 * Lifecycle events of a custom event's ad, which BaseCustomEvent posts on the main looper and
 * BaseAdView.bindTracking turns into tracking. Progress comes as (total, current) in ms.
 */
public interface CustomEventListener {
    void onAdClicked();

    void onAdEnd();

    void onAdFailed(CustomEventError error);

    void onAdImpression();

    void onAdMute();

    void onAdProgress(long totalTime, long currentTime);

    void onAdStart();

    void onAdUnmute();

    void onAdResumed();

    void onAdPaused();

    void onAdSwiped();
}
