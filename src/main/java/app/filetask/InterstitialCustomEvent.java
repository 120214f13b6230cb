/*
 * Wraps an interstitial SDK object loaded by reflection from the placement name. loadAd creates a
 * listener that ignores events after destroyed is set and forwards the rest to the base notify
 * methods, then posts the load step to the main looper. A successful load passes on only the SDK's
 * extras. destroy shuts the SDK object down before release(), and show forwards to it.
 */
package app.filetask;

import android.content.Context;
import android.view.View;

import com.PinkiePie;
import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.CECustomEventInterstitial;
import com.torrobex.sdk.CECustomEventInterstitialListener;
import com.torrobex.sdk.CustomEventError;

import java.util.Map;

import org.json.JSONObject;

public class InterstitialCustomEvent extends BaseCustomEvent {
    /**
     * Null after a failed reflective load or after destroy(); loadAd, destroy and show then report
     * a reflection error (203).
     */
    private CECustomEventInterstitial interstitial = null;

    public InterstitialCustomEvent(CustomEventParams params) {
        super(params);
        // A missing or wrongly typed class yields null here rather than a cast failure.
        this.interstitial = (CECustomEventInterstitial) CustomEventLoader.create(
                CECustomEventInterstitial.class, sdkPackage, params.getPlacement());
    }

    @Override
    public View getView() {
        // Always null: this event exposes no view.
        return null;
    }

    @Override
    public void loadAd() {
        if (interstitial != null) {
            final CECustomEventInterstitialListener innerListener = new CECustomEventInterstitialListener() {
                @Override
                public void onAdClicked() {
                    // Each SDK event is dropped once release() has set destroyed.
                    if (destroyed) {
                        return;
                    }

                    notifyClicked();
                }

                @Override
                public void onAdDismissed() {
                    if (destroyed) {
                        return;
                    }

                    // Reaches the listener as onAdPaused.
                    notifyDismissed();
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

                    // The Callback gets the first failure only, possibly wrapped as UNKNOWN, while
                    // the listener sees every raw error.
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
                public void onAdLoaded(JSONObject extraInfo) {
                    if (destroyed) {
                        return;
                    }

                    // The result is an empty object plus the extras under custom_event_extra.
                    notifyLoaded(new JSONObject(), extraInfo);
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
                public void onAdShown() {
                    if (destroyed) {
                        return;
                    }

                    // Reaches the listener as onAdResumed.
                    notifyShown();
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
                        // Interruption skips the load silently, with no result sent.
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        // Fields are read at run time, so after a destroy() they are null.
                        CECustomEventInterstitial event = InterstitialCustomEvent.this.interstitial;
                        Context loadContext = context;
                        CECustomEventInterstitialListener listener = innerListener;
                        Map<String, Object> local = localExtras;
                        Map<String, Object> server = serverExtras;
                        PinkiePie.DianePie();
                    } catch (Throwable e) {
                        // A throw from the load step is sent as a forced API error, unless a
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
        if (interstitial != null) {
            try {
                interstitial.onDestroy();
                // Cleared only when onDestroy succeeds; on a throw, release() is skipped too.
                interstitial = null;

                super.release();
            } catch (Throwable e) {
                Logger.logException(e);
            }
        } else {
            // A repeated destroy() arrives here; after release() the Callback is null, so nothing
            // is delivered.
            reportReflectionError();
        }
    }

    /**
     * show() does nothing useful before a load. Errors from the SDK are only logged, never
     * to the Callback.
     */
    public void show() {
        if (interstitial != null) {
            try {
                interstitial.show();
            } catch (Throwable e) {
                Logger.logException(e);
            }
        } else {
            reportReflectionError();
        }
    }
}
