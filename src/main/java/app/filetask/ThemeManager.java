package app.filetask;

import java.util.ArrayList;
import java.util.List;

/**
 * The features that an ad unlocks, by their lock keys.
 */
public class ThemeManager {
    private static ThemeManager instance;
    private final List<Theme> themes = new ArrayList<Theme>();

    private ThemeManager() {
        for (String key : new String[]{"lock_theme", "lock_summer_theme", "lock_dawn_theme", "lock_SMB2", "lock_nomedia", "lock_realtimemonitor"}) {
            themes.add(new Theme(key));
        }
    }

    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    public List<Theme> getThemes() {
        return themes;
    }

    public Theme getTheme(String key) {
        for (Theme theme : themes) {
            if (theme.getKey().equals(key)) {
                return theme;
            }
        }
        return null;
    }
}
