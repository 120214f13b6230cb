package app.filetask;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.unlock.LockPrefs;
import com.pelvorix.android.statistics.StatisticsManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The scene engine. start (from the application) counts the app's started activities (for
 * LockPrefs.isInApp) and loads the scene config; each config read sets
 * up the scenes its actions name (SCENE_*: a scheduler listening for its event) and gives them
 * their actions. A shown scene reports through record, which counts it and tells the waiting
 * action.
 */
public class SceneStatsManager implements ConfigListener {
    public static final int SCENE_SCAN = 1;
    public static final int SCENE_LOW_BATTERY = 2;
    public static final int SCENE_POWER_CONNECTED = 3;
    public static final int SCENE_TIME_TICK = 4;

    private static SceneStatsManager instance;
    private final Settings settings = new Settings();
    private final Map<Integer, SceneScheduler> scenes = new HashMap<Integer, SceneScheduler>();
    private FexApplication application;

    private SceneStatsManager() {
        this.settings.addConfigListener(this);
    }

    public static synchronized SceneStatsManager getInstance() {
        if (instance == null) {
            instance = new SceneStatsManager();
        }
        return instance;
    }

    public Settings getSettings() {
        return this.settings;
    }

    public void start() {
        synchronized (this.scenes) {
            if (this.application != FexApplication.getInstance()) {
                this.scenes.clear();
                this.application = FexApplication.getInstance();
                this.application.registerActivityLifecycleCallbacks(new LockPrefs.Tracker());
            }
        }
        this.settings.load();
    }

    @Override
    public void onConfig(BaseConfig config) {
        if (!(config instanceof SceneConfig)) {
            return;
        }
        for (Object o : config.items) {
            SceneActionItem item = (SceneActionItem) o;
            SceneScheduler scene = getScene(item.getSceneType());
            if (scene != null) {
                scene.removeAction(item.getActionType());
                scene.addAction(item);
            }
        }
    }

    private SceneScheduler getScene(int sceneType) {
        synchronized (this.scenes) {
            SceneScheduler scene = this.scenes.get(sceneType);
            if (scene != null) {
                return scene;
            }
            switch (sceneType) {
                case SCENE_SCAN:
                    scene = new ScanScene(sceneType);
                    break;
                case SCENE_LOW_BATTERY:
                    scene = new LowBatteryScene(sceneType);
                    break;
                case SCENE_POWER_CONNECTED:
                    scene = new PowerConnectedScene(sceneType);
                    break;
                case SCENE_TIME_TICK:
                    scene = new TimeTickScene(sceneType);
                    break;
                default:
                    SceneLogger.log("unknown scene " + sceneType);
                    return null;
            }
            this.scenes.put(sceneType, scene);
            scene.onStart();
            return scene;
        }
    }

    /**
     * A scene was shown (or could not be): counted for the daily limit and the statistics, and
     * told to the action of that scene and type.
     */
    public void record(int sceneType, int sceneActionType, boolean shown) {
        SceneLogger.log("scene " + sceneType + " type " + sceneActionType + (shown ? " shown" : " not shown"));
        StatisticsManager.getInstance().reportEvent(shown ? "scene_show" : "scene_fail", sceneType + "_" + sceneActionType);
        if (shown) {
            SceneHistory.record(sceneActionType);
        }
        SceneScheduler scene;
        synchronized (this.scenes) {
            scene = this.scenes.get(sceneType);
        }
        SceneActionItem item = scene == null ? null : scene.findAction(sceneActionType);
        if (item != null) {
            item.onShown(shown);
        }
    }

    /**
     * The scene config's slot; config holds the last config read, or the defaults.
     */
    public static class Settings extends AdManager {
        public SceneConfig config = new SceneConfig();

        Settings() {
            super("scene", true);
        }

        @Override
        protected BaseConfig parseConfig(String content, int version, boolean fromNet) {
            ConfigLoader<SceneConfig> loader = new ConfigLoader<SceneConfig>(new SceneConfig());
            try {
                loader.parse(content);
            } catch (Exception e) {
                onError(e);
                return null;
            }
            this.config = loader.config;
            return this.config;
        }
    }
}
