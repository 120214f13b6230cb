/*
 * Mutable settings holder passed to the BaseAction constructor, with plain setters and getters and
 * no validation. Reference fields stay null until set, providerId starts at 0, enabled at false
 * and timeout at 60000. BaseAction reads the provider id, the tracker and the params object. The
 * url, callback, data and ext fields here are distinct from the keys of the same names inside
 * params, which are what BaseAction unpacks.
 */
package app.filetask;
import com.elderix.sdk.scheduler.EventDispatcher;

import android.content.Context;


import org.json.JSONObject;

public class ActionParams {

    private boolean enabled = false;
    private HttpTaskRunner provider = null;
    private Context context = null;
    /**
     * Stays 0 unless setProviderId is called; BaseAction copies it and prints it in its
     * develop-mode log lines.
     */
    private int providerId = 0;
    private EventDispatcher tracker = null;
    private String url;
    /**
     * BaseAction unpacks this JSON's url, callback, dataString, data, ext and inspector keys; if
     * it is null, those BaseAction fields stay unset.
     */
    private JSONObject params;
    /**
     * The default is 60 * 1000 = 60000 until setTimeout replaces it; zero or negative values are
     * accepted unchecked.
     */
    private long timeout = 60 * 1000;
    private String callback;
    private JSONObject data;
    private JSONObject ext;

    public HttpTaskRunner getProvider() {
        return provider;
    }

    public void setProviderId(int id) {
        providerId = id;
    }

    public void setTimeout(long time) { timeout = time;}

    public void setContext(Context context) { this.context = context; }

    public void setTracker(EventDispatcher tracker) {
        this.tracker = tracker;
    }

    public void setProvider(HttpTaskRunner provider) {
        this.provider = provider;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public JSONObject getParams() {
        return params;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public int getProviderId() {
        return providerId;
    }

    public void setExt(JSONObject ext) {
        this.ext = ext;
    }

    public EventDispatcher getTracker() {
        return tracker;
    }

    public String getUrl() {
        return url;
    }

    public JSONObject getData() {
        return data;
    }

    public JSONObject getExt() {
        return ext;
    }

    public String getCallback() {
        return callback;
    }

    public long getTimeout() {
        return timeout;
    }

    public Context getContext() {
        return context;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
