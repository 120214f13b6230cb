package com.elderix.sdk.config.adbreak;

import com.elderix.sdk.config.action.BreakAction;
import com.elderix.sdk.model.format.ContentType;
import com.torrobex.sdk.CEAdBreak;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A placement's ad breaks from the serving config: the cue points its in-stream ads play at, and
 * per content type what a break does.
 * JSON: {"cue_points": [{"type": 1, "value": 0, "max_ad": 1, "duration": -1,
 * "non_skippable": -1, "cue_point": {"type": 1, "value": 0}}],
 * "actions": {"VIDEO": {BreakAction}}}.
 */
public class AdBreakData {
    private CuePoints cuePoints = null;
    private JSONObject actions = null;

    public static AdBreakData fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        AdBreakData data = new AdBreakData();
        data.actions = json.optJSONObject("actions");
        JSONArray points = json.optJSONArray("cue_points");
        if (points != null) {
            data.cuePoints = new CuePoints(points);
        }
        return data;
    }

    public CuePoints getCuePoints() {
        return cuePoints;
    }

    public BreakAction getAction(ContentType content) {
        return actions != null ? BreakAction.fromJson(actions.optJSONObject(content.toString())) : null;
    }

    /**
     * The cue point list, kept as its JSON to send with requests.
     */
    public static class CuePoints {
        private final JSONArray json;
        private final List<CEAdBreak> adBreaks = new ArrayList<CEAdBreak>();

        CuePoints(JSONArray json) {
            this.json = json;
            for (int i = 0; i < json.length(); i++) {
                JSONObject o = json.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                CEAdBreak adBreak = new CEAdBreak();
                adBreak.setType(o.optInt("type", 1));
                adBreak.setValue(o.optLong("value", -1));
                adBreak.setMaxAd(o.optInt("max_ad", -1));
                adBreak.setDuration(o.optLong("duration", -1));
                adBreak.setDefaultNonSkippableTime(o.optLong("non_skippable", -1));
                JSONObject cue = o.optJSONObject("cue_point");
                if (cue != null) {
                    adBreak.setCuePoint(new CEAdBreak.CuePoint(cue.optInt("type"), cue.optLong("value")));
                }
                adBreaks.add(adBreak);
            }
        }

        public List<CEAdBreak> getAdBreaks() {
            return adBreaks;
        }

        public String toJsonString() {
            return json.toString();
        }
    }
}
