/*
 * Wraps a native-ad SDK object loaded by reflection from the placement name. loadAd builds a
 * listener that forwards SDK events to the base notify methods unless destroyed is set. On load,
 * the listener keeps the native ad and builds a result JSON from its cover and icon URLs, then
 * hands that and the ad's extras to notifyLoaded. getView and getNativeAd expose the kept ad, and
 * destroy tears down both the SDK object and the ad before release().
 */
package app.filetask;

import android.content.Context;
import android.view.View;

import com.PinkiePie;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils;
import com.torrobex.sdk.CEAdSize;
import com.torrobex.sdk.CEBaseNativeAd;
import com.torrobex.sdk.CECustomEventNative;
import com.torrobex.sdk.CECustomEventNativeListener;
import com.torrobex.sdk.CEImage;
import com.torrobex.sdk.CustomEventError;

import java.util.Map;

import org.json.JSONObject;

public class NativeCustomEvent extends BaseCustomEvent {
    /**
     * Null after a failed reflective load or after destroy(); the public methods then report a
     * reflection error (203).
     */
    private CECustomEventNative nativeEvent = null;
    /**
     * Set by onAdLoaded for a non-null ad while not destroyed; destroyed and cleared by destroy().
     */
    private CEBaseNativeAd nativeAd = null;

    public NativeCustomEvent(CustomEventParams params) {
        super(params);
        this.nativeEvent = (CECustomEventNative) CustomEventLoader.create(
                CECustomEventNative.class, sdkPackage, params.getPlacement());
    }

    @Override
    public View getView() {
        if (nativeAd != null) {
            // The media view comes from the loaded ad, so before a load this returns null.
            return nativeAd.getMediaView();
        }

        return null;
    }

    @Override
    public void loadAd() {
        if (nativeEvent != null) {
            final CECustomEventNativeListener innerListener = new CECustomEventNativeListener() {
                @Override
                public void onAdClicked() {
                    // Each SDK event is dropped once release() has set destroyed.
                    if (destroyed) {
                        return;
                    }

                    notifyClicked();
                }

                @Override
                public void onAdEnd() {
                    if (destroyed) {
                        return;
                    }

                    notifyEnd();
                }

                @Override
                public void onAdFailed(CustomEventError error) {
                    if (destroyed) {
                        return;
                    }

                    // Only the first failure reaches the Callback, possibly wrapped as UNKNOWN,
                    // while the listener gets every raw error.
                    fail(error, false);
                    notifyFailed(error);
                }

                @Override
                public void onAdImpression() {
                    if (destroyed) {
                        return;
                    }

                    notifyImpression();
                }

                @Override
                public void onAdLoaded(CEBaseNativeAd ad) {
                    try {
                        if (destroyed) {
                            // An ad arriving after release() is destroyed at once, since no field
                            // will hold it.
                            if (ad != null) {
                                ad.destroy();
                            }
                            return;
                        }

                        if (ad == null) {
                            // A null ad becomes an UNKNOWN-type failure with code 1 and the
                            // invalid native ad message, unless a result was already claimed.
                            failWithMessage(invalidNativeAdMsg);
                            return;
                        }

                        JSONObject adJson = new JSONObject();
                        // The ad is stored before the JSON is built. A throw below leaves it
                        // stored, and the throw is only logged, with no result sent.
                        nativeAd = ad;
                        // Example: a cover with a URL and no view, plus an icon that has a view,
                        // give {"cover": url}, and the icon is left out.
                        CEImage cover = nativeAd.getAdCover();
                        // The cover URL is put only when the image has no view of its own and the URL is not empty.
                        if (cover != null && cover.getView() == null &&
                                !StringUtils.isEmpty(cover.getUrl())) {
                            adJson.put("cover", cover.getUrl());
                        }

                        CEImage icon = nativeAd.getAdIcon();
                        if (icon != null && icon.getView() == null &&
                                !StringUtils.isEmpty(icon.getUrl())) {
                            // The icon URL goes under icon1, under the same view and URL test as
                            // the cover.
                            adJson.put("icon1", icon.getUrl());
                        }

                        // notifyLoaded nests getExtra under custom_event_extra next to these URLs.
                        notifyLoaded(adJson, nativeAd.getExtra());
                    } catch (Throwable e) {
                        // Any throw here is only logged, so the Callback gets no result for this
                        // load.
                        Logger.logException(e);
                    }
                }

                @Override
                public void onAdMute() {
                    if (destroyed) {
                        return;
                    }

                    notifyMute();
                }

                @Override
                public void onAdProgress(long current, long duration) {
                    if (destroyed) {
                        return;
                    }

                    notifyProgress(current, duration);
                }

                @Override
                public void onAdStart() {
                    if (destroyed) {
                        return;
                    }

                    notifyStart();
                }

                @Override
                public void onAdUnmute() {
                    if (destroyed) {
                        return;
                    }

                    notifyUnmute();
                }
            };

            // If the post itself throws, post() reports an API error (204).
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Interruption skips the load without any result.
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        // Fields are read when the runnable runs, so a destroy() before then
                        // leaves them null.
                        CECustomEventNative event = NativeCustomEvent.this.nativeEvent;
                        Context loadContext = context;
                        CECustomEventNativeListener listener = innerListener;
                        CEAdSize size = adSize;
                        Map<String, Object> local = localExtras;
                        Map<String, Object> server = serverExtras;
                        PinkiePie.DianePie();
                    } catch (Throwable e) {
                        // A throw from the load step is delivered as a forced API error, unless a
                        // result was already claimed.
                        reportApiError();
                        Logger.logException(e);
                    }
                }
            });
        } else {
            reportReflectionError();
        }
    }

    @Override
    public void destroy() {
        if (nativeEvent != null) {
            try {
                // If onDestroy throws, the kept ad is not destroyed and release() is skipped.
                nativeEvent.onDestroy();
                nativeEvent = null;

                if (nativeAd != null) {
                    // The kept ad is destroyed too, so getNativeAd and getView return null
                    // afterwards.
                    nativeAd.destroy();
                }
                nativeAd = null;

                super.release();
            } catch (Throwable e) {
                Logger.logException(e);
            }
        } else {
            // A repeated destroy() comes here; after release() the callback is null, so nothing is
            // delivered.
            reportReflectionError();
        }
    }

    /**
     * Null before a successful load and after destroy().
     */
    public CEBaseNativeAd getNativeAd() {
        return nativeAd;
    }
}
