/*
 * Shared base of the reflectively loaded ad events. It copies the params' JSON extras into maps,
 * and keeps the Callback with its Handler for the single load result. It also keeps a listener for
 * click and playback events, which are posted to the main looper. The notified flag lets the first
 * of notifyLoaded, fail or the report methods win and suppresses all later results. Subclasses
 * build an SDK listener in loadAd, test destroyed in every event and call release() from
 * destroy(), which nulls the shared state that later posts need.
 */
package app.filetask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.elderix.sdk.scheduler.CallbackHandler;
import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.CEAdSize;
import com.torrobex.sdk.CustomEventError;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCustomEvent {
    /**
     * Key under which notifyLoaded nests the SDK extras inside the result JSON.
     */
    private static String extraKey = "custom_event_extra";

    Context context;
    CEAdSize adSize;
    /**
     * Prefix that subclasses pass to CustomEventLoader, which joins it with the placement to name
     * the class to load.
     */
    String sdkPackage = "com.torrobex.sdk";
    Map<String, Object> serverExtras;
    Map<String, Object> localExtras;
    /**
     * Set first by release(); every subclass listener tests it and drops the event once it is
     * true.
     */
    boolean destroyed = false;

    private Handler callbackHandler = null;
    private Callback callback = null;
    private Boolean cacheEnabled = false;

    /**
     * One-shot guard: the first tryNotify claims it and nothing resets it, so each instance
     * delivers at most one Callback result.
     */
    private AtomicBoolean notified = new AtomicBoolean(false);
    private CustomEventListener adListener;

    /**
     * Listener events go to the main looper, while Callback results go to the handler taken from
     * the params.
     */
    private Handler mainHandler = new CallbackHandler(Looper.getMainLooper());

    public BaseCustomEvent(CustomEventParams params) {
        this.context = params.getContext();
        this.adSize = params.getAdSize();
        this.cacheEnabled = params.isCacheEnabled();
        this.callbackHandler = params.getHandler();
        this.serverExtras = new HashMap<>();
        this.localExtras = new HashMap<>();

        JSONObject serverExtrasObj = params.getServerExtras();
        JSONObject localExtrasObj = params.getLocalExtras();
        try {
            // Values are copied key by key. A null JSONObject or a failing get throws, is logged,
            // and skips the keys not yet copied, so a failure in the server extras also leaves the
            // local map empty.
            Iterator<String> iterator = serverExtrasObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                serverExtras.put(key, serverExtrasObj.get(key));
            }

            iterator = localExtrasObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                localExtras.put(key, localExtrasObj.get(key));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * callbackHandler is null after release(). The post then throws, and the exception is caught
     * and logged.
     */
    private void postToCallback(Runnable run) {
        try {
            callbackHandler.post(run);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Claims the flag even when it then returns false for a missing callback or handler, so a
     * result produced before setCallback is dropped and no later result is delivered either.
     */
    private boolean tryNotify() {
        if (!this.notified.compareAndSet(false, true)) {
            return false;
        }

        return callback != null && callbackHandler != null;
    }

    /**
     * Messages and codes used by reportReflectionError (203) and reportApiError (204);
     * failWithMessage uses code 1 with the caller's message.
     */
    static String reflectionErrorMsg = "custom event reflection exception";
    static String apiErrorMsg = "custom event api exception";
    static String invalidViewMsg = "custom event return invalid view";
    static String invalidNativeAdMsg = "custom event return invalid native ad";

    static int reflectionErrorCode = 203;
    static int apiErrorCode = 204;
    static int unknownErrorCode = 1;

    /**
     * Receives one of onFailed or onLoaded on the params' handler, after which the reference is
     * cleared.
     */
    public static interface Callback {
        public void onFailed(CustomEventError error);
        public void onLoaded(JSONObject adJson);
    }

    public abstract View getView();

    /**
     * Each notify method posts to the main looper, reads adListener when the runnable runs and
     * prints any listener throw. It must not run after release(), because mainHandler is then null
     * and the post sits outside the try.
     */
    protected void notifyProgress(final long current, final long duration) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adListener != null) {
                        adListener.onAdProgress(duration, current);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void notifyFailed(final CustomEventError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adListener != null) {
                        adListener.onAdFailed(error);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * With forceFlag false the method claims the flag itself. With true it skips tryNotify, so
     * forced callers claim the flag first, as failWithMessage and the report methods do. Forcing
     * also skips the code range check, so reportApiError's 204 reaches the callback unchanged.
     */
    void fail(final CustomEventError e, boolean forceFlag) {
        if (forceFlag || this.tryNotify()) {
            int errorCode = e.getErrorCode();

            // Codes outside 101..105 are wrapped unless the error is forced through
            CustomEventError error;
            if (!forceFlag && (errorCode < CustomEventError.UNKNOWN || errorCode > CustomEventError.LOAD_FAILURE)) {
                 // The SDK's code is kept as the second argument of the new error, while its type
                 // becomes UNKNOWN.
                 error = new CustomEventError(CustomEventError.UNKNOWN, errorCode, "Undefined error code");
            } else {
                 error = e;
            }

            final CustomEventError finalError = error;
            postToCallback(new Runnable() {
                @Override
                public void run() {
                    try {
                        // callback is read when the runnable runs. A release() in between leaves
                        // it null, and the resulting NullPointerException is caught and logged.
                        callback.onFailed(finalError);
                        callback = null;
                    } catch (Exception e1) {
                        Logger.logException(e1);
                    }
                }
            });
        }
    }

    public void setAdListener(CustomEventListener adListener) {
        this.adListener = adListener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Subclasses use this to run the SDK load on the main looper; a failed post becomes a forced
     * API error (204).
     */
    void post(Runnable run) {
        try {
            mainHandler.post(run);
        } catch (Throwable e) {
            reportApiError();
            Logger.logException(e);
        }
    }

    /**
     * Builds an UNKNOWN-type error with code 1, for example for a null native ad, and forces it
     * past the range check.
     */
    void failWithMessage(final String message) {
        if (this.tryNotify()) {
            CustomEventError error = new CustomEventError(CustomEventError.UNKNOWN, unknownErrorCode, message);
            fail(error, true);
        }
    }

    /**
     * A non-null ad object is itself modified. Example: ad {"cover":"u"} with extras {"k":1}
     * reaches onLoaded as {"cover":"u","custom_event_extra":{"k":1}}. A null ad is replaced by an
     * empty object first.
     */
    void notifyLoaded(final JSONObject ad, final JSONObject extras) {
        if (tryNotify()) {
            postToCallback(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject result;
                        if (ad != null) {
                            result = ad;
                        } else {
                            result = new JSONObject();
                        }

                        if (extras != null) {
                            try {
                                result.put(extraKey, extras);
                            } catch (JSONException e) {
                                Logger.logException(e);
                            }
                        }
                        callback.onLoaded(result);
                        callback = null;
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
        }
    }

    public abstract void loadAd();

    public abstract void destroy();

    void reportApiError() {
        if (this.tryNotify()) {
            CustomEventError error = new CustomEventError(apiErrorCode, apiErrorMsg);
            fail(error, true);
        }
    }

    void reportReflectionError() {
        if (this.tryNotify()) {
            CustomEventError error = new CustomEventError(reflectionErrorCode, reflectionErrorMsg);
            fail(error, true);
        }
    }

    /**
     * destroyed is set before any field is cleared. This must run at most once, because a second
     * call reaches serverExtras.clear() with the map already nulled. Subclasses null their SDK
     * object so that a repeated destroy() does not get here.
     */
    public void release() {
        this.destroyed = true;

        this.context = null;
        this.adSize = null;
        this.callbackHandler = null;
        this.callback = null;
        this.serverExtras.clear();
        this.serverExtras = null;
        this.localExtras.clear();
        this.localExtras = null;

        this.mainHandler = null;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * Like every notify method, this drops a listener throw after printing it.
     */
    protected void notifyClicked() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adListener != null) {
                        adListener.onAdClicked();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void notifyImpression() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adListener != null) {
                        adListener.onAdImpression();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void notifyMute() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adListener != null) {
                        adListener.onAdMute();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void notifyUnmute() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adListener != null) {
                        adListener.onAdUnmute();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void notifyStart() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adListener != null) {
                        adListener.onAdStart();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void notifyEnd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adListener != null) {
                        adListener.onAdEnd();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A shown event reaches the listener as onAdResumed.
     */
    protected void notifyShown() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adListener != null) {
                        adListener.onAdResumed();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A dismissed event reaches the listener as onAdPaused.
     */
    protected void notifyDismissed() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adListener != null) {
                        adListener.onAdPaused();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A reward reaches the listener as onAdSwiped, with no reward details.
     */
    protected void notifyRewarded() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adListener != null) {
                        adListener.onAdSwiped();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
