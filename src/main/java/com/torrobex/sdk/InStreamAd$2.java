/*
 * Relays display-ad events to the InStreamAd's listener and keeps the shared AdBreakMgr up to date
 * as they arrive. Listener calls are made only when a listener is set, and each passes the owning
 * InStreamAd rather than the inner Ad. Along the way the callbacks record the loaded view, stamp
 * cue points, count plays per campaign and, in onVideoProgress, work out a per-break time budget
 * from the break type looked up by cue point. Load, error, dismiss and end events decide whether
 * to ask the host to pause or resume its content, and several paths call stop(). Every callback
 * except onAdDismiss catches and logs its exceptions.
 */
package com.torrobex.sdk;

import app.filetask.DebugLog;

class InStreamAd$2 implements com.torrobex.sdk.DisplayAd.InStreamListener {

    final InStreamAd inStreamAd;

    InStreamAd$2(InStreamAd inStreamAd) {
        this.inStreamAd = inStreamAd;
    }

    @Override
    public void onAdClicked(com.torrobex.sdk.Ad ad) {
        try {
            DebugLog.debug("INSTREAM_AD", new StringBuilder().append(this.inStreamAd).append("onAdClicked").toString());
            if (InStreamAd.getListener(this.inStreamAd) != null) {
                InStreamAd.getListener(this.inStreamAd).onAdClicked(InStreamAd.getInStreamAd(this.inStreamAd));
            }
        } catch (Exception e) {
            android.util.Log.e("INSTREAM_AD", e.getMessage(), e);
        }
    }

    @Override
    public void onAdDismiss(com.torrobex.sdk.Ad ad) {
        // Unlike the other callbacks this one has no try block, so an exception from the listener
        // or from stop() reaches the caller. Resume is requested with 0 before the ad stops.
        DebugLog.debug("INSTREAM_AD", new StringBuilder().append(this.inStreamAd).append("onAdDismiss").toString());
        if (InStreamAd.getListener(this.inStreamAd) != null) {
            InStreamAd.getListener(this.inStreamAd).onRequestContentResume(InStreamAd.getInStreamAd(this.inStreamAd), 0);
        }
        this.inStreamAd.stop();
    }

    @Override
    public void onAdImpression(com.torrobex.sdk.Ad ad) {
        try {
            DebugLog.debug("INSTREAM_AD", new StringBuilder().append(this.inStreamAd).append("onAdImpression").toString());
            // The current cue point is recorded among the impression cue points before the
            // listener check, so it is recorded even when no listener is set.
            InStreamAd.getImpressionCuePoints(this.inStreamAd).add(InStreamAd.getAdBreakMgr(this.inStreamAd).getCuePointValue());
            if (InStreamAd.getListener(this.inStreamAd) != null) {
                InStreamAd.getListener(this.inStreamAd).onAdImpression(InStreamAd.getInStreamAd(this.inStreamAd));
            }
        } catch (Exception e) {
            android.util.Log.e("INSTREAM_AD", e.getMessage(), e);
        }
    }

    @Override
    public void onAdLoaded(com.torrobex.sdk.Ad ad) {
        try {
            DebugLog.debug("INSTREAM_AD", new StringBuilder().append(this.inStreamAd).append("onAdLoaded").toString());
            // Takes the rendered view from the display ad; a null view is handled below as a
            // render failure.
            InStreamAd.getAdBreakMgr(this.inStreamAd).setView(InStreamAd.getDisplayAd(this.inStreamAd).getView());
            // Stamps the loaded ad with the cue point of the current break.
            ad.setCuePointValue(InStreamAd.getAdBreakMgr(this.inStreamAd).getCuePointValue());
            if (InStreamAd.getAdBreakMgr(this.inStreamAd).getView() == null) {
                if (InStreamAd.getListener(this.inStreamAd) != null) {
                    // A missing view is reported as CODE_AD_RENDER_ERROR with the InStreamAd's
                    // stored error source and detail. Content is resumed only if it had been
                    // paused, and both calls are skipped when no listener is set.
                    InStreamAd.getListener(this.inStreamAd).onAdError(InStreamAd.getInStreamAd(this.inStreamAd), InStreamAd.createAdError(this.inStreamAd, InStreamAd.getErrorSource(this.inStreamAd), AdError.CODE_AD_RENDER_ERROR, InStreamAd.getErrorDetail(this.inStreamAd)));
                    if (InStreamAd.getAdBreakMgr(this.inStreamAd).isContentPaused()) {
                        InStreamAd.getListener(this.inStreamAd).onRequestContentResume(InStreamAd.getInStreamAd(this.inStreamAd), 0);
                    }
                }
            } else if ((InStreamAd.getListener(this.inStreamAd) != null) && !InStreamAd.getAdBreakMgr(this.inStreamAd).isContentPaused()) {
                // Break type falls back to 1 when the manager holds no break.
                int adBreakType = 1;
                if (InStreamAd.getAdBreakMgr(this.inStreamAd).getAdBreak() != null) {
                    adBreakType = InStreamAd.getAdBreakMgr(this.inStreamAd).getAdBreak().getType();
                }
                InStreamAd.getListener(this.inStreamAd).onRequestContentPause(InStreamAd.getInStreamAd(this.inStreamAd), adBreakType, InStreamAd.getAdBreakMgr(this.inStreamAd).getCuePointValue());
            }
        } catch (Exception e) {
            android.util.Log.e("INSTREAM_AD", e.getMessage(), e);
        }
    }

    @Override
    public void onAdMute(com.torrobex.sdk.Ad ad) {
        try {
            DebugLog.debug("INSTREAM_AD", new StringBuilder().append(this.inStreamAd).append("onAdMute").toString());
            if (InStreamAd.getListener(this.inStreamAd) != null) {
                InStreamAd.getListener(this.inStreamAd).onAdMute(InStreamAd.getInStreamAd(this.inStreamAd));
            }
        } catch (Exception e) {
            android.util.Log.e("INSTREAM_AD", e.getMessage(), e);
        }
    }

    @Override
    public void onAdUnmute(com.torrobex.sdk.Ad ad) {
        try {
            DebugLog.debug("INSTREAM_AD", new StringBuilder().append(this.inStreamAd).append("onAdUnmute").toString());
            if (InStreamAd.getListener(this.inStreamAd) != null) {
                InStreamAd.getListener(this.inStreamAd).onAdUnmute(InStreamAd.getInStreamAd(this.inStreamAd));
            }
        } catch (Exception e) {
            android.util.Log.e("INSTREAM_AD", e.getMessage(), e);
        }
    }

    @Override
    public void onError(com.torrobex.sdk.Ad ad, com.torrobex.sdk.AdError adError) {
        try {
            DebugLog.debug("INSTREAM_AD", new StringBuilder().append(this.inStreamAd).append("onError: ").append(adError.getErrorCode()).toString());
            // These six codes set the fatal flag on the InStreamAd; any other code leaves the flag
            // as it is, so nothing here clears it.
            switch (adError.getErrorCode()) {
                case AdError.CODE_INTERNAL_ERROR:
                case AdError.CODE_INVALID_PLACEMENT_ERROR:
                case AdError.CODE_AD_NOT_SERVING_ERROR:
                case AdError.CODE_SDK_HIBERNATE:
                case AdError.CODE_STORAGE_SPACE_NOT_ENOUGH:
                case AdError.CODE_PARAMETER_ERROR:
                    InStreamAd.setFatalError(this.inStreamAd, true);
                    break;
                default:
                    break;
            }
            // While content plays, the error goes to onAdError. Once content is paused the error
            // itself is not forwarded: content is asked to resume with 0 and the ad stops, and
            // stop() runs even with no listener.
            if (!InStreamAd.getAdBreakMgr(this.inStreamAd).isContentPaused()) {
                if (InStreamAd.getListener(this.inStreamAd) == null) {
                    return;
                }
                InStreamAd.getListener(this.inStreamAd).onAdError(InStreamAd.getInStreamAd(this.inStreamAd), adError);
            } else {
                if (InStreamAd.getListener(this.inStreamAd) != null) {
                    InStreamAd.getListener(this.inStreamAd).onRequestContentResume(InStreamAd.getInStreamAd(this.inStreamAd), 0);
                }
                this.inStreamAd.stop();
            }
        } catch (Exception e) {
            android.util.Log.e("INSTREAM_AD", e.getMessage(), e);
        }
    }

    @Override
    public void onVideoEnd(com.torrobex.sdk.Ad ad) {
        try {
            DebugLog.debug("INSTREAM_AD", new StringBuilder().append(this.inStreamAd).append("onVideoEnd").toString());
            // Sets progressTime back to -1 so the next type 2 progress event takes the next
            // video's total as its baseline. Without it, a leftover 200 against a new 10000 video
            // would give a difference of 200 - 10000 = -9800 and grow the budget by 9800.
            InStreamAd.getAdBreakMgr(this.inStreamAd).setProgressTime(-1);
            if (InStreamAd.getListener(this.inStreamAd) != null) {
                InStreamAd.getListener(this.inStreamAd).onVideoEnd(InStreamAd.getInStreamAd(this.inStreamAd));
            }
            // Content resumes and the ad stops only when the break's loader is exhausted. Otherwise
            // the break stays open.
            if (InStreamAd.getDisplayAd(this.inStreamAd).isActive()) {
                if (InStreamAd.getListener(this.inStreamAd) != null) {
                    InStreamAd.getListener(this.inStreamAd).onRequestContentResume(InStreamAd.getInStreamAd(this.inStreamAd), 0);
                }
                this.inStreamAd.stop();
            }
        } catch (Exception e) {
            android.util.Log.e("INSTREAM_AD", e.getMessage(), e);
        }
    }

    @Override
    // DisplayAd hands on the elapsed time, then the video's length, so total-elapsed is the time
    // left.
    public void onVideoProgress(com.torrobex.sdk.Ad ad, int elapsed, int total) {
        try {
            // The break is looked up by the current cue point. With no matching break the budget
            // fields stay unchanged, but onProgress is still forwarded below.
            com.torrobex.sdk.CEAdBreak adBreak = InStreamAd.getAdBreakMap(this.inStreamAd).get(InStreamAd.getAdBreakMgr(this.inStreamAd).getCuePointValue());
            if (adBreak != null) {
                long fixedDuration;
                // Types other than 1, 2 and 3 change nothing.
                switch (adBreak.getType()) {
                    // Keeps a remaining budget in duration: break length minus (previous
                    // progressTime minus total-elapsed). For example, with a break of 30000
                    // and a 15000 video at 0, the baseline is 15000, progressTime stays 15000 and
                    // the budget 30000; at 1000 it is 29000. The result is floored at 0.
                    case 2:
                        // maxAd is set to -1 here, the same value reset() uses.
                        InStreamAd.getAdBreakMgr(this.inStreamAd).setMaxAd(-1);
                        if (InStreamAd.getAdBreakMgr(this.inStreamAd).getProgressTime() == -1) {
                            InStreamAd.getAdBreakMgr(this.inStreamAd).setProgressTime(total);
                        }
                        long currentProgress = InStreamAd.getAdBreakMgr(this.inStreamAd).getProgressTime();
                        // currentProgress keeps the previous time left, so its difference from the
                        // new time left is the time played since the last event.
                        InStreamAd.getAdBreakMgr(this.inStreamAd).setProgressTime(total - elapsed);
                        // The break's duration is loaded only while the budget is still -1, so
                        // later events keep reducing the carried budget instead of restarting it.
                        if (InStreamAd.getAdBreakMgr(this.inStreamAd).getDuration() == -1) {
                            InStreamAd.getAdBreakMgr(this.inStreamAd).setDuration(adBreak.getDuration());
                        }
                        long progress = InStreamAd.getAdBreakMgr(this.inStreamAd).getDuration() - (currentProgress - InStreamAd.getAdBreakMgr(this.inStreamAd).getProgressTime());
                        InStreamAd.getAdBreakMgr(this.inStreamAd).setDuration((progress < 0 ? 0 : progress));
                        // The non-skippable button is shown at most once. It needs the budget at
                        // 0, the flag unset and total-elapsed above 1000.
                        if ((InStreamAd.getAdBreakMgr(this.inStreamAd).getDuration() > 0) || (InStreamAd.getAdBreakMgr(this.inStreamAd).isNonSkippableShown()) || (InStreamAd.getAdBreakMgr(this.inStreamAd).getProgressTime() <= 1000)) {
                            break;
                        }
                        InStreamAd.getAdBreakMgr(this.inStreamAd).setNonSkippableShown();
                        InStreamAd.getDisplayAd(this.inStreamAd).showNonSkippableButton();
                        if (InStreamAd.getListener(this.inStreamAd) != null) {
                            // Unlike the other resume paths, this passes total-elapsed rather
                            // than 0.
                            InStreamAd.getListener(this.inStreamAd).onRequestContentResume(InStreamAd.getInStreamAd(this.inStreamAd), InStreamAd.getAdBreakMgr(this.inStreamAd).getProgressTime());
                        }
                        break;
                    // The play count and maxAd are pinned to 1. Duration becomes (latest
                    // non-skippable time - elapsed) when that time is in 0..total, else
                    // total-elapsed, floored at 0. For example, latest 18000, total 20000,
                    // elapsed 15000 gives 3000.
                    case 1:
                        InStreamAd.getAdBreakMgr(this.inStreamAd).setPlayCount(1);
                        InStreamAd.getAdBreakMgr(this.inStreamAd).setMaxAd(1);
                        long progressTime = total - elapsed;
                        InStreamAd.getAdBreakMgr(this.inStreamAd).setProgressTime(progressTime);
                        // fixedDuration stays -1 when the manager holds no break, which sends it
                        // to the else branch below.
                        fixedDuration = -1;
                        if (InStreamAd.getAdBreakMgr(this.inStreamAd).getAdBreak() != null) {
                            fixedDuration = InStreamAd.getAdBreakMgr(this.inStreamAd).getAdBreak().getLatestNonSkippableTime();
                        }
                        if (fixedDuration >= 0 && fixedDuration <= total) {
                            fixedDuration = fixedDuration - elapsed;
                        } else {
                            fixedDuration = progressTime;
                        }
                        if (fixedDuration <= 0) {
                            fixedDuration = 0;
                        }
                        InStreamAd.getAdBreakMgr(this.inStreamAd).setDuration(fixedDuration);
                        break;
                    // maxAd comes from the break, and duration is set back to -1, the value case 2
                    // treats as unset and reloads from a break. Only progressTime follows the
                    // video here.
                    case 3:
                        InStreamAd.getAdBreakMgr(this.inStreamAd).setMaxAd(adBreak.getMaxAd());
                        InStreamAd.getAdBreakMgr(this.inStreamAd).setProgressTime(total - elapsed);
                        InStreamAd.getAdBreakMgr(this.inStreamAd).setDuration(-1);
                        break;
                }
            }
            // Progress is forwarded only after onAdLoaded has stored a non-null view.
            if ((InStreamAd.getListener(this.inStreamAd) != null) && (InStreamAd.getAdBreakMgr(this.inStreamAd).getView() != null)) {
                InStreamAd.getListener(this.inStreamAd).onProgress(InStreamAd.getInStreamAd(this.inStreamAd), elapsed, total);
            }
        } catch (Exception e) {
            android.util.Log.e("INSTREAM_AD", e.getMessage(), e);
        }
    }

    @Override
    public void onVideoStart(com.torrobex.sdk.Ad ad) {
        try {
            DebugLog.debug("INSTREAM_AD", new StringBuilder().append(this.inStreamAd).append("onVideoStart").toString());
            if (InStreamAd.getListener(this.inStreamAd) != null) {
                InStreamAd.getListener(this.inStreamAd).onVideoStart(InStreamAd.getInStreamAd(this.inStreamAd));
            }
            // Consecutive starts with the same campaign id increment playCount. A null stored id
            // or a different id restarts it at 1 and stores the new id; for example, campaigns A,
            // A, B give 1, 2, 1.
            if ((InStreamAd.getAdBreakMgr(this.inStreamAd).getCampaignId() != null) && (InStreamAd.getAdBreakMgr(this.inStreamAd).getCampaignId().equals(ad.getCampaignId()))) {
                InStreamAd.getAdBreakMgr(this.inStreamAd).setPlayCount((InStreamAd.getAdBreakMgr(this.inStreamAd).getPlayCount() + 1));
            } else {
                InStreamAd.getAdBreakMgr(this.inStreamAd).setPlayCount(1);
                InStreamAd.getAdBreakMgr(this.inStreamAd).setCampaignId(ad.getCampaignId());
            }
        } catch (Exception e) {
            android.util.Log.e("INSTREAM_AD", e.getMessage(), e);
        }
    }
}
