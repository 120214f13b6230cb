/*
 * Decides what a storage scan leaves out, using three sets filled once in the constructor:
 * lowercase file names to ignore, exact directory paths, and path prefixes whose whole subtree is
 * excluded. The directory and prefix sets get identical entries, one per non-empty storage mount
 * from FileIndex plus AppFolders.ROOT_DIR, each ending in a slash. Each check treats null or empty
 * input as excluded.
 */
package app.filetask;

import android.text.TextUtils;

import com.pelvorix.android.pop.AppFolders;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ScanFilter {
    private final Set<String> ignoredNames = new HashSet<>();
    private final Set<String> excludedDirs;
    private final Set<String> excludedPrefixes;

    public ScanFilter() {
        ignoredNames.add(".nomedia");
        ignoredNames.add(".pelvorix");
        ignoredNames.add(".thumbdata3-1763508120");
        ignoredNames.add(".thumbdata3--1967290299");
        excludedDirs = new HashSet<>();
        excludedPrefixes = new HashSet<>();
        // Empty roots are skipped so that a bare "/.pelvorix/" never becomes a prefix.
        for (String mount : (List<String>) (List) FileIndex.getStoragePaths()) {
            if (!TextUtils.isEmpty(mount)) {
                // The trailing slash keeps siblings such as ".pelvorixX" from matching, and
                // isExcludedDir then needs that slash too.
                excludedDirs.add(mount + "/.pelvorix" + '/');
                excludedPrefixes.add(mount + "/.pelvorix" + '/');
            }
        }
        // Added whatever the mount list returns, so both sets always hold at least this entry.
        excludedDirs.add(AppFolders.ROOT_DIR + '/');
        excludedPrefixes.add(AppFolders.ROOT_DIR + '/');
    }

    /**
     * Linear scan over the prefixes: any path inside an excluded folder matches, and so does the
     * folder itself when given with its trailing slash.
     */
    public boolean isUnderExcludedPrefix(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        for (String prefix : excludedPrefixes) {
            if (path.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact set lookup only, so "/a/b" misses an entry stored as "/a/b/".
     */
    public boolean isExcludedDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        return excludedDirs.contains(path);
    }

    /**
     * Lowercasing first means ".NOMEDIA" matches the stored ".nomedia"; entries must therefore be
     * added in lowercase.
     */
    public boolean isIgnoredName(String name) {
        if (TextUtils.isEmpty(name)) {
            return true;
        }
        String lower = name.toLowerCase();
        return ignoredNames.contains(lower);
    }
}
