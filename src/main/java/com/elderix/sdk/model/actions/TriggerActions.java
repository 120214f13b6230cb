/*
 * Holds one target's actions keyed by event type, built from a JSON object whose keys are event
 * names.
 */
package com.elderix.sdk.model.actions;

import app.filetask.ActionFactory;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.event.EventType;
import com.elderix.sdk.util.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class TriggerActions extends HashMap<EventType, Action> {
    public void putAction(EventType t, Action a) {
        this.put(t, a);
    }

    public boolean hasAction(EventType triggerEvent) {
        return this.containsKey(triggerEvent);
    }

    public Action getAction(EventType t) {
        return this.get(t);
    }

    /**
     * Keys that parse to UNKNOWN are skipped, and actions the factory returns as null are left
     * out. Any exception, such as a value that is not an object, discards the whole map and
     * returns null.
     */
    public static TriggerActions fromJson(JSONObject o) {
        TriggerActions t = null;
        try {
            t = new TriggerActions();

            Iterator<?> it = o.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                EventType e = EventType.parse(key);

                if ( e != EventType.UNKNOWN ) {
                    JSONObject obj = o.getJSONObject(key);

                    Action a = ActionFactory.fromJson(AppConfig.developMode, obj);

                    if ( a != null ) t.put(e, a);
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
            t = null;
        }

        return t;
    }
}
