package app.filetask;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.FileUtils;

import java.util.List;

/**
 * One window of the main window: the path it shows and, when it was opened under a name of its
 * own (a navigation entry), that name.
 */
public class WindowInfo {
    private String path;
    private final String title;

    public WindowInfo(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    // The window's name: its own name, else home, a storage's name or the folder's name.
    public String getTitle(Context context) {
        if (title != null) {
            return title;
        }
        if (FileUtils.isHomePath(path)) {
            return context.getString(R.string.window_home);
        }
        if (FileUtils.isStorageRoot(path)) {
            return FileUtils.getStorageName(path);
        }
        String name = FileUtils.getFileName(path);
        return name == null || name.length() == 0 ? path : name;
    }

    public Drawable getIcon(Context context) {
        int icon = FileUtils.isHomePath(path) ? R.drawable.tab_icon_home : R.drawable.device_page_folder;
        return ThemeManager.getInstance().getTintedDrawable(icon, R.color.tab_icon_color);
    }

    // A window opened under its own name shows that name for its first path segment.
    public void adjustDisplayPaths(List<String> paths) {
        if (title != null && !paths.isEmpty()) {
            paths.set(0, title);
        }
    }
}
