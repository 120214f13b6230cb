package app.filetask;

import com.pelvorix.android.pop.AppState;

/**
 * Values the server may set for the app's features, kept in the app's settings; until it sets one
 * its default holds.
 */
public class RemoteConfig {
    private static RemoteConfig instance;

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    // How many times the DLNA card may show its intro when no device is found.
    public int getDlnaIntroCardMaxShowCount() {
        return AppState.getInstance().getInt("remote_dlna_intro_card_max_show_count", 3);
    }
}
