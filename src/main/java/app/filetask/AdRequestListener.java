package app.filetask;

import com.elderix.sdk.model.AdUnit;

/**
 * Hears the outcome of an ad request made through the ad break preloader: the ad, or the status
 * code of the failure.
 */
public interface AdRequestListener {
    void onAdLoaded(AdUnit ad);

    void onAdFailed(int status);
}
