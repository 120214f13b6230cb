/*
 * Maps a target name to that target's per-event actions, built from a JSON object keyed by target.
 * fromJson always makes sure a "*" entry exists. It then fills in default actions for visibility
 * and playback events that the config leaves out. getAction looks up the target, then the event,
 * and returns null if either is missing; it does not fall back to "*".
 */
package com.elderix.sdk.model.actions;

import app.filetask.ActionFactory;
import com.elderix.sdk.event.EventType;
import com.elderix.sdk.util.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ActionMap extends HashMap<String, TriggerActions> {
    /**
     * Missing entries for these events get a default created with false; the playback list below
     * uses true.
     */
    private static final EventType[] VISIBILITY_TRIGGERS = {
        EventType.IMPRESSION,
        EventType.VIEWABLE_IMPRESSION,
        EventType.VIEW_ATTACHED
    };
    private static final EventType[] PLAYBACK_TRIGGERS = {
        EventType.MUTE,
        EventType.UNMUTE,
        EventType.PAUSE,
        EventType.RESUME,
        EventType.REPLAY,
        EventType.PROGRESS,
        EventType.AD_MARKER_CLICK
    };

    public Action getAction(String target, EventType triggerEvent) {
        Action action = null;

        TriggerActions a = this.get(target);
        if ( a != null ) action = a.getAction(triggerEvent);

        return action;
    }

    /**
     * Any exception gives null for the whole map, for example a null acts or a target value that
     * is not an object. A "*" entry whose parsing returned null also ends here, because
     * applyDefaults then fails on it.
     */
    public static ActionMap fromJson(JSONObject acts) {
        ActionMap map = null;
        try {
            map = new ActionMap();

            Iterator<?> it = acts.keys();
            while (it.hasNext()) {
                String name = (String) it.next();
                JSONObject o = acts.getJSONObject(name);

                TriggerActions t = TriggerActions.fromJson(o);
                map.put(name, t);
            }

            if ( ! map.containsKey("*") )
                map.put("*", new TriggerActions());

            applyDefaults(map.get("*"));

        } catch (Exception e) {
            Logger.logException(e);
            map = null;
        }

        return map;
    }

    /**
     * Only fills events with no entry, so an explicitly configured action always wins over the
     * default.
     */
    private static void applyDefaults(TriggerActions global) {
        for (EventType eventType : VISIBILITY_TRIGGERS) {
            if (!global.hasAction(eventType)) {
                global.putAction(eventType, ActionFactory.createDefaultAction(eventType, false));
            }
        }

        for (EventType eventType : PLAYBACK_TRIGGERS) {
            if (!global.hasAction(eventType)) {
                global.putAction(eventType, ActionFactory.createDefaultAction(eventType, true));
            }
        }
    }
}
