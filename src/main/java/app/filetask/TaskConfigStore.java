/*
 * Keeps the delete-file slot's parsed DeleteConfig and resets the rate scenes for that config's
 * version after each successful parse. The shared instance is looked up through
 * MessageBoxManager's ad-manager registry.
 */
package app.filetask;

import com.pelvorix.android.pop.app.messagebox.MessageBoxManager;

public class TaskConfigStore extends AdManager {
    public DeleteConfig config;

    public TaskConfigStore() {
        super(AdSlot.DELETE_FILE, true);
    }

    public static TaskConfigStore getInstance() {
        // The cast holds only if the manager registered for DELETE_FILE is a TaskConfigStore.
        return (TaskConfigStore) MessageBoxManager.getInstance().getAdManager(AdSlot.DELETE_FILE);
    }

    protected BaseConfig parseConfig(String json, int version, boolean fromNet) {
        BaseConfig baseConfig;
        // Locking the instance makes the config swap and the scene reset one step when parses
        // overlap.
        synchronized (this) {
            ConfigLoader configLoader = new ConfigLoader(new DeleteConfig());
            try {
                configLoader.parse(json);
            } catch (Exception e) {
                e.printStackTrace();
                // On a parse failure the config is cleared to null, so no version reset happens
                // and the caller receives null.
                configLoader.config = null;
            }
            this.config = (DeleteConfig) configLoader.config;
            if (this.config != null) {
                RateSceneManager.resetScenesForVersion(this.config.version);
            }
            baseConfig = this.config;
        }
        return baseConfig;
    }

    @Override
    protected String getTypeName() {
        return super.getTypeName();
    }
}
