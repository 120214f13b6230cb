package com.elderix.sdk.media;

import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.util.Logger;

import app.filetask.AdCacheDatabase;
import app.filetask.AdCacheDatabase.LabelFreqCap;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Frequency caps per label: each cap allows freqCap impressions within a sliding window of
 * slidingWindow seconds that opens with the first impression. The counters live in the ad cache
 * database, so caps hold across restarts. Ads carry the labels they count against.
 */
public class EventChecker {
    private final AdCacheDatabase database;
    private final Map<String, List<LabelFreqCap>> caps = new HashMap<String, List<LabelFreqCap>>();

    public EventChecker(AdCacheDatabase database) {
        this.database = database;
    }

    /**
     * Adds the label's caps; a cap (same label and window) already known keeps its counters and
     * takes the new limit.
     */
    public synchronized void addRule(String label, List<LabelFreqCap> rule) {
        if (rule == null) {
            return;
        }
        List<LabelFreqCap> known = caps.get(label);
        if (known == null) {
            known = new LinkedList<LabelFreqCap>();
            caps.put(label, known);
        }
        for (LabelFreqCap cap : rule) {
            LabelFreqCap current = find(known, cap.slidingWindow);
            if (current == null) {
                current = new LabelFreqCap();
                current.labelName = label;
                current.slidingWindow = cap.slidingWindow;
                known.add(current);
            }
            current.freqCap = cap.freqCap;
            database.insertLabelFreqCap(label, current.slidingWindow, current.firstView, current.impressions, current.freqCap);
        }
    }

    /**
     * Counts an impression against each label; a window that has passed opens again at now.
     */
    public synchronized void recordImpression(int campaignId, Collection<String> labels, long now) {
        for (String label : labels) {
            List<LabelFreqCap> known = caps.get(label);
            if (known == null) {
                continue;
            }
            for (LabelFreqCap cap : known) {
                if (cap.firstView == 0 || now - cap.firstView > cap.slidingWindow * 1000L) {
                    cap.firstView = now;
                    cap.impressions = 1;
                } else {
                    cap.impressions++;
                }
            }
            database.updateLabelFreqCaps(label, known);
            if (AppConfig.developMode) {
                Logger.logDebug("campaign %d counted for label %s", campaignId, label);
            }
        }
    }

    /**
     * True while any cap of the label is used up within its window.
     */
    public synchronized boolean isTriggered(String label, long now) {
        List<LabelFreqCap> known = caps.get(label);
        if (known != null) {
            for (LabelFreqCap cap : known) {
                if (cap.firstView != 0 && now - cap.firstView <= cap.slidingWindow * 1000L && cap.impressions >= cap.freqCap) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reloads the caps from the database, dropping those whose window has passed.
     */
    public synchronized void reset() {
        caps.clear();
        database.deleteExpiredLabelFreqCaps(System.currentTimeMillis());
        for (LabelFreqCap cap : database.getLabelFreqCaps()) {
            List<LabelFreqCap> known = caps.get(cap.labelName);
            if (known == null) {
                known = new LinkedList<LabelFreqCap>();
                caps.put(cap.labelName, known);
            }
            known.add(cap);
        }
    }

    private static LabelFreqCap find(List<LabelFreqCap> list, int window) {
        for (LabelFreqCap cap : list) {
            if (cap.slidingWindow == window) {
                return cap;
            }
        }
        return null;
    }
}
