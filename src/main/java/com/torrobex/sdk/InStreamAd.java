package com.torrobex.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.filetask.BaseAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Ad breaks inside the host's content video. start() reads the placement's breaks and reports their
 * cue points; a task then follows the content's position and, when it passes a cue point, loads the
 * break's DisplayAd. Once loaded, the listener is asked to pause the content
 * (onRequestContentPause); the host shows getAdView() and calls play(). When the break is over the
 * listener is asked to resume the content and the ad stops. No anonymous classes here: the task and
 * the DisplayAd listener are InStreamAd$1 and InStreamAd$2.
 */
public class InStreamAd implements ActivityStatusListener {

    private static final long CHECK_INTERVAL = 500;

    private final Context context;
    private final String placement;
    private final Map<String, Object> targeting;
    private final RequestInfo requestInfo;
    private final InStreamAdListener listener;
    private final CEContentProgressProvider progressProvider;
    private final Map<Long, CEAdBreak> adBreakMap = new TreeMap<Long, CEAdBreak>();
    private final List<Long> impressionCuePoints = new ArrayList<Long>();
    private final List<Long> playedCuePoints = new ArrayList<Long>();
    private final AdBreakMgr adBreakMgr = new AdBreakMgr(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scheduledTask = new InStreamAd$1(this);
    private DisplayAd displayAd = null;
    private boolean fatalError = false;
    private boolean started = false;

    InStreamAd(Context context, String placement, Map<String, Object> targeting, InStreamAdListener listener, CEContentProgressProvider progressProvider) {
        this.context = context;
        this.placement = placement;
        this.targeting = targeting;
        this.listener = listener;
        this.progressProvider = progressProvider;
        this.requestInfo = new RequestInfo();
        this.requestInfo.setPlacement(placement);
    }

    /**
     * Reads the placement's ad breaks, reports their cue points and starts following the content.
     */
    public void start() {
        adBreakMap.clear();
        List<CEAdBreak> breaks = I2WAPI.getAdBreaks(context, placement);
        if (breaks != null) {
            for (CEAdBreak adBreak : breaks) {
                adBreakMap.put(adBreak.getValue(), adBreak);
            }
        }
        if (listener != null) {
            listener.onCuePointsReady(this);
        }
        I2WAPI.registerActivityListener(context, this);
        started = true;
        handler.post(scheduledTask);
    }

    public List<Long> getCuePoints() {
        return new ArrayList<Long>(adBreakMap.keySet());
    }

    public String getPlacement() {
        return placement;
    }

    /**
     * The loaded ad's view, to be shown while the content is paused; null between breaks.
     */
    public View getAdView() {
        return adBreakMgr.getView();
    }

    /**
     * Called by the host once it paused its content for the break: the ad starts playing.
     */
    public void play() {
        if (displayAd != null) {
            adBreakMgr.setContentPaused();
            displayAd.play();
        }
    }

    /**
     * Ends the current break: the ad stops and is released, and the content's cue points are
     * followed again.
     */
    public void stop() {
        if (displayAd != null) {
            displayAd.stop();
            displayAd.destroy();
            displayAd = null;
        }
        adBreakMgr.reset();
        if (started && !fatalError) {
            handler.removeCallbacks(scheduledTask);
            handler.postDelayed(scheduledTask, CHECK_INTERVAL);
        }
    }

    /**
     * Stops following the content and ends any break.
     */
    public void destroy() {
        started = false;
        handler.removeCallbacks(scheduledTask);
        stop();
    }

    @Override
    public void onActivityPause() {
        if (displayAd != null && adBreakMgr.isContentPaused()) {
            displayAd.stop();
        }
    }

    @Override
    public void onActivityResume() {
        if (displayAd != null && adBreakMgr.isContentPaused()) {
            displayAd.play();
        }
    }

    /**
     * One step of the task: starts the break of the first cue point the content has passed and
     * that has not played yet, then runs again after CHECK_INTERVAL while no break is open. A fatal
     * error ends the task.
     */
    static void runScheduledTask(InStreamAd ad) {
        if (!ad.started || ad.fatalError || ad.displayAd != null) {
            return;
        }
        if (ad.progressProvider != null && ad.progressProvider.isContentPlayerReady() && I2WAPI.isSdkReady(ad.context)) {
            long position = ad.progressProvider.getContentCurrentPosition();
            for (Map.Entry<Long, CEAdBreak> entry : ad.adBreakMap.entrySet()) {
                if (entry.getKey() <= position && !ad.playedCuePoints.contains(entry.getKey())) {
                    ad.startAdBreak(entry.getValue(), entry.getKey(), position);
                    return;
                }
            }
        }
        ad.handler.postDelayed(ad.scheduledTask, CHECK_INTERVAL);
    }

    private void startAdBreak(CEAdBreak adBreak, long cuePoint, long position) {
        playedCuePoints.add(cuePoint);
        adBreakMgr.reset();
        adBreakMgr.setAdBreak(adBreak);
        adBreakMgr.setCuePointValue(cuePoint);
        int cuePointType = adBreak.getCuePoint() != null ? adBreak.getCuePoint().getType() : 1;
        requestInfo.setCuePointTime(position);
        I2WAPI.loadAdBreak(context, placement, cuePoint, position, cuePointType, requestInfo);

        displayAd = new DisplayAd(context, targeting, adBreak, cuePoint, true, requestInfo);
        displayAd.setInStreamListener(new InStreamAd$2(this));
        displayAd.startRequest(true, -1, requestInfo);
    }

    static InStreamAdListener getListener(InStreamAd ad) {
        return ad.listener;
    }

    static InStreamAd getInStreamAd(InStreamAd ad) {
        return ad;
    }

    static List<Long> getImpressionCuePoints(InStreamAd ad) {
        return ad.impressionCuePoints;
    }

    static AdBreakMgr getAdBreakMgr(InStreamAd ad) {
        return ad.adBreakMgr;
    }

    static DisplayAd getDisplayAd(InStreamAd ad) {
        return ad.displayAd;
    }

    static Map<Long, CEAdBreak> getAdBreakMap(InStreamAd ad) {
        return ad.adBreakMap;
    }

    /**
     * The error's source is the placement, and its detail whether the SDK runs in test mode.
     */
    static AdError createAdError(InStreamAd ad, String source, int code, boolean detail) {
        return BaseAd.createError(source, code, detail);
    }

    static String getErrorSource(InStreamAd ad) {
        return ad.placement;
    }

    static boolean getErrorDetail(InStreamAd ad) {
        return false;
    }

    static void setFatalError(InStreamAd ad, boolean fatalError) {
        ad.fatalError = fatalError;
    }
}
