package app.filetask;

import com.pelvorix.android.util.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The scene config (slot "scene" on the config server). At the top it holds the daily limit of
 * shown scenes over all scenes and, in items, one SceneActionItem per entry of "actions"; each
 * action's own limits are a SceneConfig of that entry (intervalHours). An action names its scene
 * ("scene", see SceneStatsManager) and its trigger ("key", a SceneTriggerRegistry key: "n_" shows a
 * notification, "d_" a dialog, "f_" a full-screen page).
 */
public class SceneConfig extends BaseConfig {
    private static Map<String, SceneEvent> triggers;

    /**
     * Scenes shown a day over all scenes; -1 for no limit.
     */
    public int dailyTotalLimit = -1;
    /**
     * Hours that must pass between two shows of an action.
     */
    public int intervalHours;

    @Override
    public void reset() {
        super.reset();
        this.dailyTotalLimit = -1;
        this.intervalHours = 0;
    }

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        super.parseJson(json);
        this.dailyTotalLimit = json.optInt("daily_total_limit", -1);
        this.intervalHours = json.optInt("interval_hours", 0);
        JSONArray actions = json.optJSONArray("actions");
        if (actions == null) {
            return;
        }
        for (int i = 0; i < actions.length(); i++) {
            JSONObject action = actions.getJSONObject(i);
            SceneEvent event = getTriggers().get(action.optString("key"));
            if (event == null) {
                AppLog.d("Scene", "unknown scene trigger " + action.optString("key"));
                continue;
            }
            this.items.add(SceneActionItem.parse(action, event));
        }
    }

    static synchronized Map<String, SceneEvent> getTriggers() {
        if (triggers == null) {
            triggers = new HashMap<String, SceneEvent>();
            SceneTriggerRegistry.registerUnlockTriggers(triggers, "n_");
            SceneTriggerRegistry.registerUnlockTriggers(triggers, "d_");
            SceneTriggerRegistry.registerUnlockTriggers(triggers, "f_");
            SceneTriggerRegistry.registerAnalysisTriggers(triggers, "n_");
            SceneTriggerRegistry.registerAnalysisTriggers(triggers, "d_");
        }
        return triggers;
    }
}
