/*
 * Static entry points that look up the SdkManager singleton from a Context on each call and
 * forward the work to it. Most wrap the call in a try/catch that logs and falls back to false,
 * null or an empty JSONObject, so the caller sees no exception. hasValidConfig and getCurrentTime
 * have no guard and let failures through. init sets the log levels and picks the manager for the
 * requested mode, and loadAdBreak does nothing while the manager reports itself uninitialized. The
 * package-private helpers serve the ad classes, and the public methods, several of them
 * synchronized on the class, serve the app.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.config.adbreak.AdBreakData;
import com.elderix.sdk.scheduler.SdkManager;
import com.elderix.sdk.util.Logger;

import app.filetask.LogUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class I2WAPI {
    private static final String TAG = "I2WAPI";

    /**
     * Records one request for the placement with the manager; any Throwable along the way is
     * logged and not rethrown.
     */
    static void loadAdBreak(Context context, String placement, long cuePointValue, long cuePointProgressTime, int cuePointType, RequestInfo requestInfo) {
        try {
            SdkManager sdkManager = SdkManager.getInstance(context);
            if (!sdkManager.isInitialized()) {
                return;
            }

            // Stays "[]" when the placement has no break data or its cue points are null.
            String adBreaksInfoStr = "[]";
            AdBreakData adBreakInfo = sdkManager.getAdBreakInfo(placement);
            if (adBreakInfo != null && adBreakInfo.getCuePoints() != null) {
                adBreaksInfoStr = adBreakInfo.getCuePoints().toJsonString();
            }

            int adSource = 0;
            // Maps the cue-point type to a source code: 1 gives 1, 110 gives 14, and anything else
            // gives 0, so for example type 2 records source 0.
            switch (cuePointType) {
                case 1:
                    adSource = 1;
                    break;
                case 110:
                    adSource = 14;
                    break;
            }

            sdkManager.recordAppRequestFromInfo(
                    cuePointProgressTime,
                    placement,
                    adBreaksInfoStr,
                    cuePointValue,
                    adSource,
                    requestInfo);
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    static boolean isSdkReady(Context context) {
        try {
            // Returns false on any Throwable.
            return SdkManager.getInstance(context).isFeatureEnabled();
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return false;
    }

    static List<CEAdBreak> getAdBreaks(Context context, String placement) {
        try {
            // Catches Exception only, so Errors escape; returns null on failure, which callers
            // must handle.
            return SdkManager.getInstance(context).getAdBreaks(placement);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return null;
    }

    static boolean hasValidConfig(Context context) {
        // No guard here, so exceptions from the manager reach the caller, the same as in
        // getCurrentTime.
        return SdkManager.getInstance(context).hasValidConfig();
    }

    static long getCurrentTime(Context context) {
        return SdkManager.getInstance(context).getCurrentTime();
    }

    static void registerActivityListener(Context context, ActivityStatusListener listener) {
        try {
            SdkManager.getInstance(context).addActivityStatusListener(listener);
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static JSONObject getAdditionalInfo(Context context) {
        synchronized (I2WAPI.class) {
            JSONObject sdkInfo = null;

            try {
                // On failure this returns a new empty JSONObject rather than null.
                sdkInfo = SdkManager.getInstance(context).getSdkInfo();
            } catch (Throwable e) {
                Log.e(TAG, e.getMessage(), e);
                sdkInfo = new JSONObject();
            }

            return sdkInfo;
        }
    }

    public static boolean hasReadyAd(Context context, RequestInfo requestInfo) {
        try {
            return SdkManager.getInstance(context).hasAdsForRequest(requestInfo);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return false;
    }

    public static boolean hasReadyAd(Context context, String placement) {
        // Builds a request holding only the placement, with every other RequestInfo setting left
        // at its default.
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.setPlacement(placement);
        return hasReadyAd(context, requestInfo);
    }

    public static void init(Context context) {
        synchronized (I2WAPI.class) {
            // Java monitors are reentrant, so the nested synchronized block in the three-argument
            // init does not deadlock.
            init(context, false, false);
        }
    }

    public static void init(Context context, boolean testMode) {
        synchronized (I2WAPI.class) {
            init(context, testMode, false);
        }
    }

    public static void init(Context context, boolean testMode, boolean verboseLog) {
        synchronized (I2WAPI.class) {
            try {
                // developMode overrides verboseLog for Logger, while LogUtil verbosity below
                // still follows verboseLog alone.
                if (AppConfig.developMode) {
                    Logger.setLevel(AppConfig.logLevel, false);
                } else if (verboseLog) {
                    Logger.setLevel(Logger.LogLevel.VL, false);
                } else {
                    Logger.setLevel(Logger.LogLevel.OFF, false);
                }

                LogUtil.setVerbose(verboseLog);
                LogUtil.log(TAG, "Test mode: %s, Verbose log: %s", String.valueOf(testMode), String.valueOf(verboseLog));

                // testMode selects which manager instance is used; an Activity context is also
                // attached to it, and other contexts are not.
                SdkManager sdkManager = SdkManager.getInstanceForMode(context, testMode);
                if (context instanceof Activity) {
                    sdkManager.attachActivity((Activity) context);
                }

            } catch(Throwable e){
                Log.e(TAG, "Error", e);
            }
        }
    }

    public static boolean isAdServing(Context context) {
        synchronized (I2WAPI.class) {
            boolean hasAd = false;

            try {
                // Failures are swallowed without logging and reported as false.
                hasAd = SdkManager.getInstance(context).hasAdAvailable();
            } catch (Exception e) {

            }

            return hasAd;
        }
    }

    public static void onActivityPause(Context context) {
        try {
            SdkManager sdkManager = SdkManager.getInstance(context);
            sdkManager.unregisterAppLifecycle(context);
            sdkManager.onAppPaused();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static void onActivityResume(Context context) {
        try {
            SdkManager sdkManager = SdkManager.getInstance(context);
            sdkManager.unregisterAppLifecycle(context);
            sdkManager.onAppResumed();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static void preload(Context context, RequestInfo requestInfo) {
        // A null request is only logged and ignored; the String overload builds a placement-only
        // request.
        if (requestInfo == null) {
            LogUtil.log(TAG, "Please add placement into requestInfo");
            return;
        }

        try {
            SdkManager.getInstance(context).preloadRequests(new RequestInfo[]{requestInfo}, 0);
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static void preload(Context context, String placement) {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.setPlacement(placement);
        preload(context, requestInfo);
    }

    public static void setAdUrlLoadingListener(Context context, AdUrlLoadingListener listener) {
        synchronized (I2WAPI.class) {
            try {
                SdkManager.getInstance(context).addWeakHost(listener);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    public static void setAudienceTargetingTags(Context context, List<String> audienceTags) {
        try {
            SdkManager.getInstance(context).setAudienceTargeting(audienceTags);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static void setDownloadTrafficListener(Context context, DownloadTrafficListener listener) {
        synchronized (I2WAPI.class) {
            try {
                SdkManager.getInstance(context).removeWeakHost(listener);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    public static void setMaximumBitmapCacheSize(Context context, int num) {
        synchronized (I2WAPI.class) {
            try {
                SdkManager.getInstance(context).setBitmapCacheSize(num);
            } catch(Throwable e){
                Log.e(TAG, "Error", e);
            }
        }
    }

    public static void setTargeting(Context context, Map<String, List<CETargeting>> targetings) {
        try {
            // Flattens the map with CETargeting.buildTargetingList and passes the result to the
            // same manager method that setAudienceTargetingTags uses.
            SdkManager.getInstance(context).setAudienceTargeting(CETargeting.buildTargetingList(targetings));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    public static void triggerBackgroundFetch(Context context) {
        try {
            SdkManager.getInstance(context).requestBackgroundFetch();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
