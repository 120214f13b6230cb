/*
 * Builds RateScene objects with their trigger thresholds and enabled state. It also clears stored
 * rate-prompt state for a fixed list of scenes whenever the given version differs from the stored
 * one.
 */
package app.filetask;

import android.text.TextUtils;

import com.pelvorix.android.pop.AppState;

public class RateSceneManager {

    public static RateScene createScene(String sceneName) {
        RateScene rateScene = new RateScene(sceneName);
        // An empty or null name keeps the RateScene defaults: threshold 1 and enabled.
        if (TextUtils.isEmpty(sceneName)) {
            return rateScene;
        }
        int triggerCount = 1;
        boolean enabled = true;
        TaskConfigStore cfgStore = TaskConfigStore.getInstance();
        // With a loaded config, delete_file takes deleteTimes as its threshold, and each scene is
        // disabled unless both rateEnabled and deleteEnabled are set. Without a config,
        // delete_file needs 2 triggers, other scenes 1, and all are enabled.
        if (cfgStore != null && cfgStore.config != null) {
            DeleteConfig config = cfgStore.config;
            if ("delete_file".equals(sceneName)) {
                triggerCount = config.deleteTimes;
            } else {
                triggerCount = 1;
            }
            if (!config.rateEnabled || !config.deleteEnabled) {
                enabled = false;
            }
        } else {
            if ("delete_file".equals(sceneName)) {
                triggerCount = 2;
            } else {
                triggerCount = 1;
            }
            enabled = true;
        }
        rateScene.setTriggerCount(triggerCount);
        rateScene.setEnabled(enabled);
        return rateScene;
    }

    public static void resetScenesForVersion(String version) {
        String sceneVersion = AppState.getInstance().getString("rate_dialog_scene_version", "");
        // A stored version that differs from the given one resets the shown, clicked and count
        // keys of every listed scene. This includes the empty default when no version is stored.
        // The new version is then saved, so later calls with it do nothing.
        if (!sceneVersion.equals(version)) {
            for (String sceneName : new String[]{"delete_file", "compress", "encrypt", "sender",
                    "exit_compress", "exit_download", "exit_logger", "exit_music",
                    "exit_music_window", "exit_mynetwork", "exit_netdisk"}) {
                RateScene rateScene = new RateScene(sceneName);
                rateScene.reset();
            }
            AppState.getInstance().putString("rate_dialog_scene_version", version);
        }
    }

}
