/*
 * Bridges ad playback callbacks to an OMID ad session so that verification scripts can measure an
 * image or video ad. The factory builds a tracker only when the ad unit's OM settings yield at
 * least one randomly sampled verification resource. Construction also activates the OMID library,
 * unless a static flag shows activation already succeeded. The session is created lazily in
 * setAudible once attachView has supplied a view; it is then registered with that view and any
 * friendly obstructions, and started. onOffScreen, which reportProgress also reaches, finishes the
 * session and drops its event objects. Session and event objects are only touched inside
 * runOnMainThread, so callbacks may arrive on any thread.
 */
package com.elderix.sdk.ui.viewability;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.iab.omid.library.intowow.Omid;
import com.iab.omid.library.intowow.adsession.AdEvents;
import com.iab.omid.library.intowow.adsession.AdSession;
import com.iab.omid.library.intowow.adsession.AdSessionConfiguration;
import com.iab.omid.library.intowow.adsession.AdSessionContext;
import com.iab.omid.library.intowow.adsession.Owner;
import com.iab.omid.library.intowow.adsession.Partner;
import com.iab.omid.library.intowow.adsession.VerificationScriptResource;
import com.iab.omid.library.intowow.adsession.video.InteractionType;
import com.iab.omid.library.intowow.adsession.video.Position;
import com.iab.omid.library.intowow.adsession.video.VastProperties;
import com.iab.omid.library.intowow.adsession.video.VideoEvents;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.ui.viewability.ViewabilityTracker.ContentType;
import com.elderix.sdk.ui.viewability.ViewabilityTracker.TrackingListener;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.ThreadUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class OmSdkAdTracker implements TrackingListener {
    /**
     * Holds -1 until isOmSupported first runs, then 0 for unsupported or 1 for supported, cached
     * for every instance.
     */
    private static int omSupportState = -1;
    /**
     * Shared by all instances and set from the activation result, so later trackers skip
     * activation; a false result lets the next tracker try again.
     */
    private static boolean omActivated = false;
    private final Context context;
    private final Handler handler;
    private final ContentType adType;
    private final boolean skippable;
    private final String customReferenceData;
    private AdSession adSession;
    private AdEvents adEvents;
    private VideoEvents videoEvents;
    private List<VerificationScriptResource> verificationResources;
    private View adView;
    /**
     * Views gathered by detachView, kept so they can be added again to each session that
     * setAudible creates later; null after release.
     */
    private List<View> friendlyObstructions;
    private boolean sessionStarted;
    /**
     * -1 means nothing reported yet, and 0 to 3 is the last quartile sent; onOffScreen resets it
     * to -1 so a new session reports start again.
     */
    private int currentQuartile = -1;
    private long durationMs;
    /**
     * Millisecond thresholds filled by setDuration; until then they are 0, so any position above 0
     * maps to the third quartile.
     */
    private long firstQuartileMs;
    private long midpointMs;
    private long thirdQuartileMs;
    private boolean muted;
    /**
     * Lets videoEvents.complete() fire at most once per tracker; onOffScreen does not reset it.
     */
    private AtomicBoolean completed = new AtomicBoolean(false);

    /**
     * Throws when no verification resource survives parsing, so create() returns null instead of a
     * tracker with nothing to measure.
     */
    private OmSdkAdTracker(Context context, AdUnit adUnit, Handler handler, ContentType adType, String customReferenceData) throws Exception {
        this.context = context;
        this.adType = adType;
        this.customReferenceData = customReferenceData;
        // A missing handler, or one on another looper, is replaced by a main-looper handler
        // because runOnMainThread posts through it to reach the main thread.
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            this.handler = new Handler(Looper.getMainLooper());
        } else {
            this.handler = handler;
        }
        this.skippable = adUnit.isSkippable();
        this.verificationResources = parseVerificationResources(adUnit);
        if (this.verificationResources != null && this.verificationResources.size() != 0) {
            this.friendlyObstructions = new ArrayList();
            activateOmid();
            return;
        }
        throw new Exception("No verification resources found");
    }

    /**
     * Only VIDEO and IMAGE content get a tracker; other types, and any failure during construction
     * such as no sampled vendor, return null with the exception logged.
     */
    public static OmSdkAdTracker create(Context context, Handler handler, AdUnit adUnit, ContentType adType, String customReferenceData) {
        if (adType != ContentType.VIDEO) {
            if (adType != ContentType.IMAGE) {
                return null;
            }
        }
        OmSdkAdTracker trackerInstance = null;
        try {
            trackerInstance = new OmSdkAdTracker(context, adUnit, handler, adType, customReferenceData);
        } catch (Throwable e) {
            Logger.logException(e);
        }
        return trackerInstance;
    }

    /**
     * Each sampled vendor map becomes one resource, and entries whose url does not parse as a URL
     * are skipped. With both vendor and params the parameterized form is used, with vendor alone
     * the plain form, and with neither a URL-only resource.
     */
    private List<VerificationScriptResource> parseVerificationResources(AdUnit adUnit) {
        List<VerificationScriptResource> resources = new ArrayList<>();
        for (Map<String, String> entry : parseOmVendors(adUnit.getOmSettings())) {
            URL vendorUrl = null;
            if (entry.containsKey("url")) {
                try {
                    vendorUrl = new URL(entry.get("url"));
                } catch (MalformedURLException e) {
                    Logger.logException(e);
                }
            }
            if (vendorUrl == null) {
                continue;
            } else if (entry.containsKey("vendor") && entry.containsKey("params")) {
                resources.add(VerificationScriptResource.createVerificationScriptResourceWithParameters(entry.get("vendor"), vendorUrl, entry.get("params")));
            } else if (entry.containsKey("vendor")) {
                resources.add(VerificationScriptResource.createVerificationScriptResourceWithoutParameters(entry.get("vendor"), vendorUrl));
            } else {
                resources.add(VerificationScriptResource.createVerificationScriptResourceWithoutParameters(vendorUrl));
            }
        }
        return resources;
    }

    /**
     * Reads the "om" array and keeps only objects with a non-empty url, adding vendor and params
     * only when they are non-empty. A new Random is made per call, so two calls on the same
     * settings can pick different vendors.
     */
    static List<Map<String, String>> parseOmVendors(JSONObject omSettings) {
        List<Map<String, String>> vendors = new ArrayList<>();
        if (omSettings == null) {
            return vendors;
        }
        Random random = new Random();
        JSONArray omArray = omSettings.optJSONArray("om");
        if (omArray != null && omArray.length() > 0) {
            for (int i = 0; i < omArray.length(); i++) {
                JSONObject omObj = omArray.optJSONObject(i);
                if (omObj != null) {
                    // Each vendor is sampled: it is kept with probability "ratio"
                    double ratio = omObj.optDouble("ratio", 0.0d);
                    // With ratio 0.25 a draw of 0.1 keeps the entry and a draw of 0.6 drops it.
                    // The default ratio 0.0 keeps it only on a draw of exactly 0, and a ratio of
                    // 1.0 or more always keeps it.
                    if (!(random.nextDouble() > ratio)) {
                        String vendor = omObj.optString("vendor", "");
                        String url = omObj.optString("url", "");
                        String params = omObj.optString("params", "");
                        if (!url.isEmpty()) {
                            Map<String, String> entry = new HashMap<>();
                            entry.put("url", url);
                            if (!vendor.isEmpty()) {
                                entry.put("vendor", vendor);
                            }
                            if (!params.isEmpty()) {
                                entry.put("params", params);
                            }
                            vendors.add(entry);
                        }
                    }
                }
            }
        }
        return vendors;
    }

    /**
     * Runs the work at once when already on the main thread, otherwise posts it, so the effect may
     * land after the caller returns. Either way any exception is logged and swallowed and never
     * reaches the caller.
     */
    private void runOnMainThread(final Runnable runnable) {
        if (ThreadUtils.isMainThread()) {
            try {
                runnable.run();
                return;
            } catch (Throwable e) {
                Logger.logException(e);
                return;
            }
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Maps a position to quartile 0 to 3 with strict comparisons. For a 20000 ms ad the thresholds
     * are 5000, 10000 and 15000, so both 12000 and exactly 15000 give 2.
     */
    private void reportQuartile(final int progress) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                int nextQuartile;
                if (OmSdkAdTracker.this.videoEvents == null) {
                    return;
                }
                if (progress > OmSdkAdTracker.this.thirdQuartileMs) {
                    nextQuartile = 3;
                } else if (progress > OmSdkAdTracker.this.midpointMs) {
                    nextQuartile = 2;
                } else if (progress > OmSdkAdTracker.this.firstQuartileMs) {
                    nextQuartile = 1;
                } else {
                    nextQuartile = 0;
                }
                // Only report each quartile once and never go backwards
                if (nextQuartile != OmSdkAdTracker.this.currentQuartile && nextQuartile > OmSdkAdTracker.this.currentQuartile) {
                    OmSdkAdTracker.this.currentQuartile = nextQuartile;
                    switch (nextQuartile) {
                        case 0:
                            // Duration is passed in seconds, and the volume is 0 when setAudible
                            // recorded muted and 1 otherwise.
                            OmSdkAdTracker.this.videoEvents.start(OmSdkAdTracker.this.durationMs / 1000.0f, OmSdkAdTracker.this.muted ? 0.0f : 1.0f);
                            if (OmSdkAdTracker.this.adEvents != null) {
                                OmSdkAdTracker.this.adEvents.impressionOccurred();
                                return;
                            }
                            return;
                        case 1:
                            OmSdkAdTracker.this.videoEvents.firstQuartile();
                            return;
                        case 2:
                            OmSdkAdTracker.this.videoEvents.midpoint();
                            return;
                        case 3:
                            OmSdkAdTracker.this.videoEvents.thirdQuartile();
                            return;
                        default:
                            return;
                    }
                }
            }
        });
    }

    /**
     * Below Lollipop the answer is always unsupported; otherwise it depends on whether the OMID
     * class loads. The debug and verbose lines are logged only on the first evaluation.
     */
    public static boolean isOmSupported() {
        if (omSupportState == -1) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                omSupportState = 0;
            } else {
                omSupportState = isOmidAvailable() ? 1 : 0;
            }
            Logger.logDebug("OM-SDK is supported: " + (omSupportState == 1), new Object[0]);
            Logger.logVerboseTagged("OM-SDK", "OM-SDK is supported: " + (omSupportState == 1), new Object[0]);
        }
        return omSupportState == 1;
    }

    /**
     * Probes by class name, so an absent library gives false instead of an error.
     */
    private static boolean isOmidAvailable() {
        try {
            Class.forName("com.iab.omid.library.intowow.Omid");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Impression events are owned natively; video events are owned natively only for VIDEO and set
     * to Owner.NONE for IMAGE. The session context carries the custom reference data and the
     * parsed verification resources.
     */
    private AdSession createAdSession() {
        return AdSession.createAdSession(AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE, this.adType == ContentType.VIDEO ? Owner.NATIVE : Owner.NONE, false), AdSessionContext.createNativeAdSessionContext(Partner.createPartner("AdPartner", "3.47"), this.customReferenceData, this.verificationResources, null));
    }

    /**
     * A thrown error is logged and leaves omActivated unchanged, so a later tracker tries
     * activation again.
     */
    private void activateOmid() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (OmSdkAdTracker.omActivated) {
                    return;
                }
                try {
                    OmSdkAdTracker.omActivated = Omid.activateWithOmidApiVersion(Omid.getVersion(), OmSdkAdTracker.this.context);
                    Logger.logDebug("OM-SDK is activated: " + OmSdkAdTracker.omActivated, new Object[0]);
                } catch (Throwable e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Any progress report finishes the current session through onOffScreen and does not update
     * quartiles.
     */
    @Override
    public void reportProgress(int progressMs) {
        onOffScreen();
    }

    @Override
    public void onResume() {
    }

    /**
     * Integer division: a 10 ms duration gives thresholds 2, 5 and 7. The session itself is
     * untouched, and positions reported before this call compare against 0.
     */
    @Override
    public void setDuration(int durationMs) {
        this.durationMs = durationMs;
        this.firstQuartileMs = durationMs / 4;
        this.midpointMs = durationMs / 2;
        this.thirdQuartileMs = (durationMs * 3) / 4;
    }

    /**
     * Always reports volume 0, ignoring the volume argument; onVolumeEndUpdate reports 1 the same
     * way.
     */
    @Override
    public void onVolumeStartUpdate(int progressMs, double volume) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (OmSdkAdTracker.this.videoEvents == null) {
                    return;
                }
                OmSdkAdTracker.this.videoEvents.volumeChange(0.0f);
            }
        });
    }

    @Override
    public void attachView(View adView) {
        // Only stores the view; setAudible registers it with a session later.
        if (adView != null && this.adView != adView) {
            this.adView = adView;
        }
    }

    @Override
    public void setSlotId(String slotId) {
    }

    @Override
    public void onProgressChanged(int progressMs) {
        reportQuartile(progressMs);
    }

    @Override
    public void onVolumeEndUpdate(int progressMs, double volume) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (OmSdkAdTracker.this.videoEvents == null) {
                    return;
                }
                OmSdkAdTracker.this.videoEvents.volumeChange(1.0f);
            }
        });
    }

    /**
     * Records a non-null view as a friendly obstruction and adds it to the current session at once
     * if there is one; the list keeps it for sessions created later.
     */
    @Override
    public void detachView(final View view) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    OmSdkAdTracker.this.friendlyObstructions.add(view);
                    if (OmSdkAdTracker.this.adSession != null) {
                        OmSdkAdTracker.this.adSession.addFriendlyObstruction(view);
                    }
                }
            }
        });
    }

    @Override
    public void setZoneId(String zoneId) {
    }

    /**
     * Does nothing until attachView has supplied a view. Each call creates a session if none
     * exists, then registers the view, adds every stored obstruction again and calls start. For
     * IMAGE the impression is sent here; for VIDEO it waits for quartile 0 in reportQuartile.
     */
    @Override
    public void setAudible(final boolean muted) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (OmSdkAdTracker.this.adView == null) {
                    return;
                }
                if (OmSdkAdTracker.this.adSession == null) {
                    OmSdkAdTracker.this.adSession = OmSdkAdTracker.this.createAdSession();
                    OmSdkAdTracker.this.adEvents = AdEvents.createAdEvents(OmSdkAdTracker.this.adSession);
                    if (OmSdkAdTracker.this.adType == ContentType.VIDEO) {
                        OmSdkAdTracker.this.videoEvents = VideoEvents.createVideoEvents(OmSdkAdTracker.this.adSession);
                    }
                }
                if (OmSdkAdTracker.this.adSession == null) {
                    return;
                }
                OmSdkAdTracker.this.muted = muted;
                OmSdkAdTracker.this.adSession.registerAdView(OmSdkAdTracker.this.adView);
                for (View friendlyView : OmSdkAdTracker.this.friendlyObstructions) {
                    OmSdkAdTracker.this.adSession.addFriendlyObstruction(friendlyView);
                }
                OmSdkAdTracker.this.adSession.start();
                if (OmSdkAdTracker.this.adType == ContentType.IMAGE && OmSdkAdTracker.this.adEvents != null) {
                    OmSdkAdTracker.this.adEvents.impressionOccurred();
                }
                OmSdkAdTracker.this.sessionStarted = true;
            }
        });
    }

    /**
     * True from a setAudible that started a session until the next onOffScreen; both set the flag
     * inside posted work, so it can lag the call.
     */
    @Override
    public boolean isViewAttached() {
        return this.sessionStarted;
    }

    @Override
    public String describe() {
        return "OM-SDK";
    }

    /**
     * Feeds the same position to reportQuartile that onProgressChanged does.
     */
    @Override
    public void onTimeChanged(int timeMs) {
        reportQuartile(timeMs);
    }

    @Override
    public void onVolumeChange(int progressMs, double volume) {
    }

    /**
     * Resetting currentQuartile lets a later setAudible session report from quartile 0. Friendly
     * obstructions and the completed flag survive.
     */
    @Override
    public void onOffScreen() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (OmSdkAdTracker.this.adSession == null) {
                    return;
                }
                OmSdkAdTracker.this.sessionStarted = false;
                OmSdkAdTracker.this.adSession.finish();
                OmSdkAdTracker.this.adSession = null;
                OmSdkAdTracker.this.adEvents = null;
                OmSdkAdTracker.this.videoEvents = null;
                OmSdkAdTracker.this.currentQuartile = -1;
            }
        });
    }

    /**
     * Sends complete to the video events, at most once for the tracker's life because completed is
     * never reset.
     */
    @Override
    public void onDurationSet(int timeMs) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (OmSdkAdTracker.this.videoEvents == null) {
                    return;
                }
                if (!OmSdkAdTracker.this.completed.compareAndSet(false, true)) {
                    return;
                }
                OmSdkAdTracker.this.videoEvents.complete();
            }
        });
    }

    /**
     * Forwards a pause event whenever a video session exists.
     */
    @Override
    public void onPlayPaused(int timeMs) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (OmSdkAdTracker.this.videoEvents == null) {
                    return;
                }
                OmSdkAdTracker.this.videoEvents.pause();
            }
        });
    }

    /**
     * Returns the skippable flag read from the ad unit at construction.
     */
    @Override
    public boolean isVisible() {
        return this.skippable;
    }

    /**
     * Sends the loaded event with non-skippable standalone properties whose boolean is true,
     * whatever the skippable field holds.
     */
    @Override
    public void onPlayComplete() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (OmSdkAdTracker.this.videoEvents == null) {
                    return;
                }
                OmSdkAdTracker.this.videoEvents.loaded(VastProperties.createVastPropertiesForNonSkippableVideo(true, Position.STANDALONE));
            }
        });
    }

    /**
     * Forwards a resume event whenever a video session exists.
     */
    @Override
    public void onPlayStartedAt(int timeMs) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (OmSdkAdTracker.this.videoEvents == null) {
                    return;
                }
                OmSdkAdTracker.this.videoEvents.resume();
            }
        });
    }

    /**
     * Reports a click interaction to the video events.
     */
    @Override
    public void onAdPaused() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (OmSdkAdTracker.this.videoEvents == null) {
                    return;
                }
                OmSdkAdTracker.this.videoEvents.adUserInteraction(InteractionType.CLICK);
            }
        });
    }

    /**
     * Reports skipped to the video events and ignores the value.
     */
    @Override
    public void onAudioLevel(int value) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (OmSdkAdTracker.this.videoEvents == null) {
                    return;
                }
                OmSdkAdTracker.this.videoEvents.skipped();
            }
        });
    }

    /**
     * Only drops the two lists; it does not finish a running session, which onOffScreen does.
     */
    @Override
    public void release() {
        if (this.friendlyObstructions != null) {
            this.friendlyObstructions.clear();
            this.friendlyObstructions = null;
        }
        if (this.verificationResources != null) {
            this.verificationResources.clear();
            this.verificationResources = null;
        }
    }
}
