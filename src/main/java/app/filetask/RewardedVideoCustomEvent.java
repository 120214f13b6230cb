/*
 * Wraps a rewarded-video SDK object loaded by reflection from the placement name. loadAd builds a
 * listener that forwards SDK events, rewards included, to the base notify methods unless destroyed
 * is set, and posts the load step to the main looper. A load result carries only the SDK's extras.
 * destroy ends the SDK object and then calls release(), and show forwards to it.
 */
package app.filetask;

import android.content.Context;
import android.view.View;

import com.PinkiePie;
import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.CECustomEventRewardedVideo;
import com.torrobex.sdk.CECustomEventRewardedVideoListener;
import com.torrobex.sdk.CustomEventError;

import java.util.Map;

import org.json.JSONObject;

public class RewardedVideoCustomEvent extends BaseCustomEvent {
    /**
     * Null after a failed reflective load or after destroy(); loadAd, destroy and show then report
     * a reflection error (203).
     */
    private CECustomEventRewardedVideo rewardedVideo = null;

    public RewardedVideoCustomEvent(CustomEventParams params) {
        super(params);
        // A missing or wrongly typed class leaves this null rather than failing the cast.
        this.rewardedVideo = (CECustomEventRewardedVideo) CustomEventLoader.create(
                CECustomEventRewardedVideo.class, sdkPackage, params.getPlacement());
    }

    @Override
    public View getView() {
        // Always null: no view is exposed.
        return null;
    }

    @Override
    public void loadAd() {
        if (rewardedVideo != null) {
            final CECustomEventRewardedVideoListener innerListener = new CECustomEventRewardedVideoListener() {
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

                    // The Callback gets only the first failure, possibly wrapped as UNKNOWN; the
                    // listener gets every raw error.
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

                    // The result is an empty object with the extras under custom_event_extra.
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
                public void onAdRewarded(String userId, String currency, int amount) {
                    if (destroyed) {
                        return;
                    }
                    // userId, currency and amount are not passed on; the listener only learns that
                    // a reward happened, through onAdSwiped.
                    notifyRewarded();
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
                        // Interruption skips the load without sending any result.
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }

                        // Fields are read when the runnable runs, so after a destroy() they are
                        // null.
                        CECustomEventRewardedVideo video = RewardedVideoCustomEvent.this.rewardedVideo;
                        Context loadContext = context;
                        CECustomEventRewardedVideoListener listener = innerListener;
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
        if (rewardedVideo != null) {
            try {
                rewardedVideo.onDestroy();
                // Cleared only when onDestroy succeeds; on a throw, release() is skipped as well.
                rewardedVideo = null;

                super.release();
            } catch (Throwable e) {
                Logger.logException(e);
            }
        } else {
            // A repeated destroy() arrives here; after release() the callback is null, so nothing
            // reaches it.
            reportReflectionError();
        }
    }

    /**
     * Errors from the SDK are only logged. Only a missing SDK object produces a result
     * (203).
     */
    public void show() {
        if (rewardedVideo != null) {
            try {
                rewardedVideo.show();
            } catch (Throwable e) {
                Logger.logException(e);
            }
        } else {
            reportReflectionError();
        }
    }
}
