package app.filetask;

import com.elderix.sdk.action.MacroMap;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.util.FileHelper;
import com.elderix.sdk.util.HttpRequester;
import com.elderix.sdk.util.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills the macros of tracking and click URLs, and sends tracking hits through files: each hit is
 * written to the tracking folder first, so a hit that can't be sent now is retried later by a
 * ScanTask.
 */
public class MacroResolver {
    /**
     * A macro is an upper-case name in brackets, e.g. "[CACHEBUSTER]" or "[DEVICE_MODEL_ENC]".
     */
    private static final Pattern MACRO = Pattern.compile("\\[([A-Z0-9_]+)\\]");
    private static long fileCounter = 0;

    /**
     * Each macro takes, in order: the tracking source's value of that name (after its
     * "ce_macro_mapping" renames the macro), then the macro map's value. Macros neither knows stay
     * as they are.
     */
    public static String resolve(String url, MacroMap macros, TrackingConfig tracking) {
        if (url == null) {
            return null;
        }
        Matcher m = MACRO.matcher(url);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            JSONObject mapping = tracking != null ? tracking.getMacroMapping() : null;
            if (mapping != null && mapping.has(name)) {
                name = mapping.optString(name, name);
            }
            String value = null;
            if (tracking != null && tracking.hasKey(name)) {
                value = tracking.getString(name);
            } else if (macros != null && macros.hasValue(name)) {
                value = macros.getValue(name);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(out);
        return out.toString();
    }

    /**
     * Queues a hit for every target, a URL or {"method": "POST", "url": ..., "data": {...}}, then
     * starts sending. The tags name the event in the log.
     */
    public static void sendTracking(TrackingContext context, String[] tags, JSONArray targets) {
        if (context == null || targets == null) {
            return;
        }
        File dir = context.getTrackingDir();
        for (int i = 0; i < targets.length(); i++) {
            JSONObject target = targets.optJSONObject(i);
            String method = target != null ? target.optString("method", "GET") : "GET";
            String url = resolve(target != null ? target.optString("url") : targets.optString(i), context.getReporter(), context.getConfig());
            String line = target != null && target.has("data") ? method + "\t" + url + "\t" + target.optJSONObject("data") : method + "\t" + url;
            synchronized (MacroResolver.class) {
                FileHelper.writeText(new File(dir, context.getFilePrefix() + System.currentTimeMillis() + "_" + (fileCounter++)).getAbsolutePath(), line, false);
            }
            if (AppConfig.developMode) {
                Logger2.logDebug("tracking %s %s", tags != null && tags.length > 0 ? tags[0] : "", url);
            }
        }
        retryTracking(context);
    }

    /**
     * Sends every queued hit on the context's executor.
     */
    public static void retryTracking(TrackingContext context) {
        context.getExecutor().submit(new ScanTask(context, context.getLock(), context.getTrackingMap(),
                new HttpRequester(AppConfig.developMode, context.getHeaders())));
    }

    /**
     * True when the server took the hit. A POST sends the JSON body.
     */
    public static boolean sendRequest(String method, HttpRequester requester, String url, JSONObject json) {
        if ("POST".equalsIgnoreCase(method)) {
            return requester.postWithRetry(url, json != null ? json : new JSONObject(), null, 0);
        }
        return requester.sendGet(url, 0);
    }

    public static List<File> listTrackingFiles(File dir, Object lock, String prefix) {
        List<File> files = new ArrayList<File>();
        synchronized (lock) {
            File[] listed = dir != null ? dir.listFiles() : null;
            if (listed != null) {
                for (File file : listed) {
                    if (file.getName().startsWith(prefix)) {
                        files.add(file);
                    }
                }
            }
        }
        return files;
    }
}
