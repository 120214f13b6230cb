package app.filetask;

import com.elderix.sdk.action.MacroMap;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.util.FileHelper;
import com.elderix.sdk.util.HttpRequester;
import com.elderix.sdk.util.Logger;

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
     * Queues a GET for every tracking URL and a hit for every post target (a URL, or {"method":
     * "POST", "url": ..., "data": {...}}), then starts sending.
     */
    public static void sendTracking(TrackingContext context, String[] urls, JSONArray targets) {
        if (context == null || (urls == null && targets == null)) {
            return;
        }
        JSONArray hits = new JSONArray();
        for (int i = 0; urls != null && i < urls.length; i++) {
            hits.put(urls[i]);
        }
        for (int i = 0; targets != null && i < targets.length(); i++) {
            hits.put(targets.opt(i));
        }
        File dir = context.getTrackingDir();
        for (int i = 0; i < hits.length(); i++) {
            JSONObject target = hits.optJSONObject(i);
            String method = target != null ? target.optString("method", "GET") : "GET";
            String url = resolve(target != null ? target.optString("url") : hits.optString(i), context.getReporter(), context.getConfig());
            String line = target != null && target.has("data") ? method + "\t" + url + "\t" + target.optJSONObject("data") : method + "\t" + url;
            synchronized (MacroResolver.class) {
                FileHelper.writeText(new File(dir, context.getFilePrefix() + System.currentTimeMillis() + "_" + (fileCounter++)).getAbsolutePath(), line, false);
            }
            if (AppConfig.developMode) {
                Logger.logDebug("tracking %s", url);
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
