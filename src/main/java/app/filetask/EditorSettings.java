package app.filetask;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The editor's own settings: its theme and whether it runs full screen.
 */
public class EditorSettings {
    private static EditorSettings instance;
    private final SharedPreferences prefs;

    private EditorSettings(Context context) {
        prefs = context.getSharedPreferences("editor_settings", Context.MODE_PRIVATE);
    }

    public static synchronized EditorSettings getInstance(Context context) {
        if (instance == null) {
            instance = new EditorSettings(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isFullscreen() {
        return prefs.getBoolean("fullscreen", false);
    }

    public void setFullscreen(boolean fullscreen) {
        prefs.edit().putBoolean("fullscreen", fullscreen).apply();
    }

    /**
     * The chosen theme, or null while none is chosen (the activity keeps its own).
     */
    public EditorThemes.EditorTheme getTheme() {
        String name = prefs.getString("theme", null);
        for (EditorThemes.EditorTheme theme : EditorThemes.themes) {
            if (theme.name.equals(name)) {
                return theme;
            }
        }
        return null;
    }

    public void setTheme(EditorThemes.EditorTheme theme) {
        prefs.edit().putString("theme", theme.name).apply();
    }
}
