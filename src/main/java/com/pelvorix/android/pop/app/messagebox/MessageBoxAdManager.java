package com.pelvorix.android.pop.app.messagebox;

import com.pelvorix.android.pop.AppState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.filetask.AdManager;
import app.filetask.AdSlot;
import app.filetask.BaseConfig;
import app.filetask.ConfigLoader;

/**
 * The message box's slot: {"version", "messages": [{"title", "content", "url"}]}. A version the
 * user has not opened the box for is new; opening it tells the open listener.
 */
public class MessageBoxAdManager extends AdManager {
    private static final String KEY_OPENED_VERSION = "message_box_opened_version";
    private Config config;
    private OpenListener openListener;
    private boolean badgeShown;

    public MessageBoxAdManager() {
        super(AdSlot.MESSAGE_BOX, true);
    }

    @Override
    protected BaseConfig parseConfig(String content, int version, boolean fromNet) {
        ConfigLoader<Config> loader = new ConfigLoader<Config>(new Config());
        try {
            loader.parse(content);
        } catch (Exception e) {
            onError(e);
            return null;
        }
        this.config = loader.config;
        return this.config;
    }

    public Config getMessages() {
        return this.config;
    }

    public String getNewVersion() {
        return this.config == null ? null : this.config.version;
    }

    public boolean hasNewVersion() {
        String version = getNewVersion();
        return version != null && !version.equals(AppState.getInstance().getString(KEY_OPENED_VERSION, null));
    }

    public void setOpenListener(OpenListener listener) {
        this.openListener = listener;
    }

    /**
     * Whether the badge showed when the user opened the box (for the statistics).
     */
    public void setBadgeShown(boolean shown) {
        this.badgeShown = shown;
    }

    void onOpened() {
        if (getNewVersion() != null) {
            AppState.getInstance().putString(KEY_OPENED_VERSION, getNewVersion());
        }
        MessageBoxStats.onOpened(this.badgeShown);
        if (this.openListener != null) {
            this.openListener.onOpen(true);
        }
    }

    public interface OpenListener {
        void onOpen(boolean open);
    }

    public static class Message {
        public String title;
        public String content;
        public String url;
    }

    public static class Config extends BaseConfig {
        public String version;

        @Override
        public void parseJson(JSONObject json) throws JSONException {
            super.parseJson(json);
            this.version = json.optString("version", null);
            JSONArray messages = json.optJSONArray("messages");
            for (int i = 0; messages != null && i < messages.length(); i++) {
                JSONObject object = messages.getJSONObject(i);
                Message message = new Message();
                message.title = object.optString("title");
                message.content = object.optString("content");
                message.url = object.optString("url", null);
                this.items.add(message);
            }
        }
    }
}
