package com.elderix.sdk.event;

import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.util.FileUtil;
import com.elderix.sdk.util.HttpRequester;
import com.elderix.sdk.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Events waiting to be sent, kept as a JSON array in a file of the events folder so they survive a
 * restart. At most maxEvents are kept; the oldest go first. sendEvents posts a batch as
 * {"events": [...]} to the SDK's event endpoint (AppConfig.adConfigUrl).
 */
public class EventStore {
    private static final int BATCH_SIZE = 50;

    private final File file;
    private final int maxEvents;
    private final LinkedList<String> events = new LinkedList<String>();
    private Map<String, String> extraParams = new HashMap<String, String>();

    public EventStore(File eventDir, int maxEvents) {
        this.file = new File(eventDir, "events");
        this.maxEvents = maxEvents;
        try {
            String content = FileUtil.readFile(file.getAbsolutePath());
            JSONArray saved = content != null && content.length() > 0 ? new JSONArray(content) : new JSONArray();
            for (int i = 0; i < saved.length(); i++) {
                events.add(saved.getJSONObject(i).toString());
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Headers sent with each batch.
     */
    public void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams != null ? extraParams : new HashMap<String, String>();
    }

    public synchronized void append(String json) {
        events.add(json);
        while (events.size() > maxEvents) {
            events.removeFirst();
        }
        save();
    }

    /**
     * Sends the oldest batch; sent events are dropped only after the server took them. Returns
     * true when events are left to send.
     */
    public boolean sendEvents() {
        List<String> batch;
        synchronized (this) {
            batch = new ArrayList<String>(events.subList(0, Math.min(BATCH_SIZE, events.size())));
        }
        if (batch.isEmpty()) {
            return false;
        }
        try {
            JSONArray array = new JSONArray();
            for (String event : batch) {
                array.put(new JSONObject(event));
            }
            JSONObject payload = new JSONObject();
            payload.put("events", array);
            if (!new HttpRequester(AppConfig.developMode, extraParams).postWithRetry(AppConfig.adConfigUrl, payload, null, 0)) {
                return false;
            }
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }
        synchronized (this) {
            for (String event : batch) {
                if (!events.isEmpty() && events.getFirst() == event) {
                    events.removeFirst();
                }
            }
            save();
            return !events.isEmpty();
        }
    }

    private void save() {
        try {
            JSONArray array = new JSONArray();
            for (String event : events) {
                array.put(new JSONObject(event));
            }
            FileUtil.writeFile(file.getAbsolutePath(), array.toString());
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
