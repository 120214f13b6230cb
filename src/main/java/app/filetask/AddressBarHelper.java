package app.filetask;

import android.app.Activity;

import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.view.BaseDevicePage;

import java.util.List;

/**
 * The segments of a page's path bar: the storage, server or page at the top, then each folder.
 */
public class AddressBarHelper {

    // Every page with a path shows its bar, but the home list.
    public static boolean shouldShowAddressBar(BaseDevicePage page, String path) {
        return path != null && !FileUtils.isHomePath(path);
    }

    // Fills the path of each segment and the name it shows, top first: "/storage/emulated/0/DCIM"
    // gives the storage's name and "DCIM", "smb://host/share" gives "host" and "share".
    public static void buildPaths(Activity activity, BaseDevicePage page, String path, List<String> paths, List<String> displayNames) {
        if (FileUtils.isSearchPath(path)) {
            // a search's files found: the folder searched, then the name searched for
            buildPaths(activity, page, FileUtils.getParentPath(path), paths, displayNames);
            paths.add(path);
            displayNames.add(FileUtils.getFileName(path));
            return;
        }
        String p = FileUtils.normalizePath(path);
        String storage = FileUtils.isLocalPath(p) ? FileUtils.getStorageRoot(p) : null;
        String top;
        if (storage != null && FileUtils.pathMatches(storage, p) && p.startsWith(storage)) {
            top = storage;
            displayNames.add(FileUtils.getStorageName(storage));
        } else if (p.contains("://")) {
            int end = p.indexOf('/', p.indexOf("://") + 3);
            top = end < 0 ? p : p.substring(0, end + 1);
            displayNames.add(FileUtils.getDisplayName(top));
        } else {
            top = "/";
            displayNames.add("/");
        }
        paths.add(top);
        String current = top;
        for (String name : p.substring(Math.min(top.length(), p.length())).split("/")) {
            if (name.length() > 0) {
                current = current.endsWith("/") ? current + name : current + "/" + name;
                paths.add(current);
                displayNames.add(FileUtils.getDisplayName(current));
            }
        }
    }
}
