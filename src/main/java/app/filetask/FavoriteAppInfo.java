package app.filetask;

import android.graphics.drawable.Drawable;

/**
 * The favorite app the host gives the swipe panel: shown as its own item and offered first in
 * the app list.
 */
public class FavoriteAppInfo {
    private final String packageName;
    private final String className;
    private final String label;
    private final Drawable icon;

    public FavoriteAppInfo(String packageName, String className, String label, Drawable icon) {
        this.packageName = packageName;
        this.className = className;
        this.label = label;
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }
}
