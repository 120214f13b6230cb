/*
 * Adapts an in-stream SDK object, created by reflection from the placement name, to
 * BaseCustomEvent. loadAd builds a listener that drops every SDK event once destroyed is set and
 * otherwise forwards it to the base notify methods. The listener also keeps the loaded View for
 * getView, and loadAd posts the load step to the main looper. destroy tears down the SDK object
 * before release(), and show forwards to it. Without an SDK object, loadAd, destroy and show each
 * report a reflection error (203) instead.
 */
package app.filetask;

import android.content.Context;
import android.view.View;

import com.PinkiePie;
import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.CEAdSize;
import com.torrobex.sdk.CECustomEventInStream;
import com.torrobex.sdk.CECustomEventInStreamListener;
import com.torrobex.sdk.CustomEventError;

import java.util.Map;

import org.json.JSONObject;

public class InStreamCustomEvent extends BaseCustomEvent {
    /**
     * Null after a failed reflective load and again after destroy(); each public method checks it
     * first.
     */
    private CECustomEventInStream inStream = null;
    /**
     * Set by onAdLoaded and cleared by destroy(), so getView returns null until a load succeeds.
     */
    private View view = null;

    public InStreamCustomEvent(CustomEventParams params) {
        super(params);
        // CustomEventLoader returns null for a missing class or one that is not a
        // CECustomEventInStream, so this cast does not fail; loadAd handles the null.
        this.inStream = (CECustomEventInStream) CustomEventLoader.create(
                CECustomEventInStream.class, sdkPackage, params.getPlacement());
    }

    @Override
    public View getView() {
        return this.view;
    }

    @Override
    public void loadAd() {
        if (inStream != null) {
            final CECustomEventInStreamListener innerListener = new CECustomEventInStreamListener() {
                @Override
                public void onAdClicked() {
                    // Events are dropped after release() because the base fields, mainHandler
                    // included, are null by then.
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

                    // The Callback gets only the first failure, possibly wrapped as UNKNOWN, while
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
                public void onAdLoaded(View view, JSONObject extraInfo) {
                    if (destroyed) {
                        return;
                    }

                    // The view is stored before the result is posted, so getView already returns
                    // it when Callback.onLoaded runs.
                    InStreamCustomEvent.this.view = view;
                    // The result is an empty object plus the SDK extras under custom_event_extra.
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

            // If posting itself throws, post() reports an API error (204).
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupted main thread skips the load and sends no result.
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        // The fields are read when the runnable runs, not when loadAd was called,
                        // so a destroy() in between leaves them null.
                        CECustomEventInStream stream = InStreamCustomEvent.this.inStream;
                        Context loadContext = context;
                        CECustomEventInStreamListener listener = innerListener;
                        CEAdSize size = adSize;
                        Map<String, Object> local = localExtras;
                        Map<String, Object> server = serverExtras;
                        PinkiePie.DianePie();
                    } catch (Throwable e) {
                        // Any throw from the load step becomes a forced API error (204), unless a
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
        if (inStream != null) {
            try {
                // If onDestroy throws, the field stays set and release() is skipped, so a later
                // destroy() calls onDestroy again.
                inStream.onDestroy();
                inStream = null;
                view = null;

                super.release();
            } catch (Throwable e) {
                Logger.logException(e);
            }
        } else {
            // A repeated destroy() lands here, but after release() the callback is null, so
            // nothing is delivered.
            reportReflectionError();
        }
    }

    public void show() {
        if (inStream != null) {
            try {
                // A throw from the SDK's show is only logged and never reaches the Callback.
                inStream.show();
            } catch (Throwable e) {
                Logger.logException(e);
            }
        } else {
            reportReflectionError();
        }
    }
}
