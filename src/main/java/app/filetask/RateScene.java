package app.filetask;

import com.pelvorix.android.pop.AppState;

/**
 * One rate-prompt trigger point. Its running count is persisted under a key derived from the scene
 * name.
 */
public class RateScene {

    public String sceneName;
    /**
     * Threshold held in memory, separate from the persisted counter read by loadTriggerCount.
     */
    public int triggerCount = 1;
    public boolean enabled;

    public RateScene(String scene) {
        this.sceneName = scene;
        this.enabled = true;
    }

    private int loadTriggerCount() {
        return AppState.getInstance().getInt(triggerCountKey(), 0);
    }

    private void resetTriggerCount() {
        AppState.getInstance().putInt(triggerCountKey(), 0);
    }

    public String triggerCountKey() {
        return "rate_dialog_scene_trigger_count_" + sceneName;
    }

    public void setTriggerCount(int triggerCount) {
        this.triggerCount = triggerCount;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Only delete_file has its own flag. Every other scene shares the "_others" key, so resetting
     * any one of them clears it for all.
     */
    public String shownKey() {
        if ("delete_file".equals(sceneName)) {
            return "rate_dialog_shown" + "_" + sceneName;
        }
        return "rate_dialog_shown" + "_others";
    }

    public String clickedKey() {
        if ("delete_file".equals(sceneName)) {
            return "rate_dialog_clicked" + "_" + sceneName;
        }
        return "rate_dialog_clicked" + "_others";
    }

    public void incrementTriggerCount() {
        // Starts from 0 when nothing is stored yet.
        int triggerCount = loadTriggerCount();
        AppState.getInstance().putInt(triggerCountKey(), triggerCount + 1);
    }

    /**
     * Counts one more use of the scene toward the rate prompt. A disabled scene, or one whose
     * prompt was shown already, counts no more.
     */
    public void trigger() {
        if (!enabled || AppState.getInstance().getBoolean(shownKey(), false)) {
            return;
        }
        incrementTriggerCount();
    }

    /**
     * Whether the rate prompt is due: the scene counted up to its threshold, and no prompt of its
     * key was shown yet.
     */
    public boolean isDue() {
        return enabled && !AppState.getInstance().getBoolean(shownKey(), false) && loadTriggerCount() >= triggerCount;
    }

    public void reset() {
        AppState.getInstance().putBoolean(shownKey(), false);
        AppState.getInstance().putBoolean(clickedKey(), false);
        resetTriggerCount();
    }

}
