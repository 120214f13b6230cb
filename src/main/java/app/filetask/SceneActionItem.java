package app.filetask;

import android.os.Bundle;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowScene;
import com.pelvorix.android.pop.app.unlock.LockPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One action of a scene, as the scene config gives it: its type (the trigger's event type), its
 * priority, what it shows and its limits per user group. run hands the trigger to
 * SceneHandlerDispatcher and starts the action the handler makes; the callback hears once per run
 * whether it started. Items are equal when scene and type are.
 */
public class SceneActionItem {
    private static SceneActionItem running;

    private final int type;
    private final int priority;
    private int sceneType;
    private SceneCallback callback;
    private BaseSceneAction action;
    final Bundle extras = new Bundle();
    SceneEvent event;
    InfoShowScene info;
    LockConfig newUserConfig;
    LockConfig oldUserConfig;

    public SceneActionItem(int sceneType, int type, int priority) {
        this.sceneType = sceneType;
        this.type = type;
        this.priority = priority;
    }

    static SceneActionItem parse(JSONObject json, SceneEvent event) throws JSONException {
        SceneActionItem item = new SceneActionItem(json.optInt("scene"), event.eventType, json.optInt("priority", 5));
        item.event = event;
        InfoShowScene info = new InfoShowScene();
        info.style = json.optInt("style", 1);
        info.feature = json.optString("feature", null);
        info.title = json.optString("title", null);
        info.content = json.optString("content", null);
        info.button = json.optString("button", null);
        info.config = new SceneConfig();
        info.config.intervalHours = json.optInt("interval_hours", 0);
        item.info = info;
        item.newUserConfig = parseLockConfig(json.optJSONObject("new_user"));
        item.oldUserConfig = parseLockConfig(json.optJSONObject("old_user"));
        return item;
    }

    private static LockConfig parseLockConfig(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        PermissionLockConfig config = new PermissionLockConfig();
        config.reset();
        config.parseJson(json);
        if (config.lockId != null) {
            LockPrefs.registerLock(config.lockId);
        }
        return config;
    }

    public SceneCallback getCallback() {
        return this.callback;
    }

    public void setCallback(SceneCallback callback) {
        this.callback = callback;
    }

    public int getActionType() {
        return this.type;
    }

    public int getPriority() {
        return this.priority;
    }

    int getSceneType() {
        return this.sceneType;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public void putExtra(String key, int value) {
        this.extras.putInt(key, value);
    }

    public void putExtra(String key, long value) {
        this.extras.putLong(key, value);
    }

    public void putExtra(String key, boolean value) {
        this.extras.putBoolean(key, value);
    }

    public void putExtra(String key, String value) {
        this.extras.putString(key, value);
    }

    /**
     * The extras of the action being dispatched, for handlers that choose by the found file.
     */
    static synchronized Bundle getRunningExtras() {
        return running == null ? new Bundle() : running.extras;
    }

    public void run(boolean inApp) {
        SceneResult result = null;
        if (this.event != null) {
            this.event.sceneCode = this.type;
            this.event.sceneId = this.sceneType;
            synchronized (SceneActionItem.class) {
                running = this;
                try {
                    result = SceneHandlerDispatcher.getInstance().dispatch(this.event, inApp);
                } finally {
                    running = null;
                }
            }
        }
        if (result == null || result.action == null) {
            SceneLogger.log("no action for scene " + this.sceneType + " type " + this.type);
            onResult(false);
            return;
        }
        this.action = result.action;
        this.action.bind(this);
        this.action.start(inApp);
    }

    /**
     * The result of a shown scene of this action (see SceneStatsManager.record).
     */
    void onShown(boolean shown) {
        if (this.action != null) {
            this.action.notifyResult(shown);
        }
    }

    void onResult(boolean started) {
        this.action = null;
        if (this.callback != null) {
            this.callback.onResult(started);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SceneActionItem)) {
            return false;
        }
        SceneActionItem other = (SceneActionItem) o;
        return other.sceneType == this.sceneType && other.type == this.type;
    }

    @Override
    public int hashCode() {
        return this.sceneType * 31 + this.type;
    }
}
