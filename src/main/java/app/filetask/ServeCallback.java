package app.filetask;

import com.elderix.sdk.model.AdUnit;

/**
 * The answer to a serve request: the ad served for the request key, or an error code with the ad
 * concerned, if any.
 */
public interface ServeCallback {
    void onAdServed(String key, AdUnit unit);

    void onError(Object unit, int code);
}
