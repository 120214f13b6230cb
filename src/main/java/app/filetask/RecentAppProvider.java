/*
 * Supplies up to nine app shortcut items for recently used apps. The constructor checks once
 * whether the recent-task query returns anything. With access, each load queries recent tasks
 * again and drops excluded packages. Without it, a saved cache is used: an empty cache is filled
 * from running apps, and a non-empty one is pruned of uninstalled packages.
 */
package app.filetask;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RecentAppProvider implements ItemProvider {
    private Context context = com.dianxinos.lazyswipe.SwipeApp.getInstance().getContext();
    private boolean hasUsageAccess;
    private String ownPackage = this.context.getPackageName();
    private AppSettings settings = AppSettings.getInstance();

    public RecentAppProvider() {
        Set recentTasks = FeatureFlags.getRecentTasks(this.context);
        // Decided once per instance. An empty result counts as no access, so every later load uses
        // the cache path.
        this.hasUsageAccess = (recentTasks != null) && (!recentTasks.isEmpty());
    }

    public List<ContentItem> loadItems() {
        List packages = getRecentPackages(9);
        List items = new ArrayList();
        int count = packages.size();
        int i = 0;
        while (i < count) {
            items.add(new AppShortcutItem(this.context, (String) packages.get(i)));
            i += 1;
        }
        return items;
    }

    public List<String> getRecentPackages(int limit) {
        if (this.hasUsageAccess) {
            SwipeLog.debug("RecentAppProvider", "have the permission that get recent tasks");
            Set recentTasks = FeatureFlags.getRecentTasks(this.context);
            if (recentTasks != null) {
                SwipeLog.debug("RecentAppProvider", "get recent tasks success");
                recentTasks.removeAll(FeatureFlags.getExcludedPackages(this.context));
            } else {
                // If the query returns null even after the constructor saw results, this app's own
                // package becomes the only entry.
                recentTasks = new HashSet();
                recentTasks.add(this.ownPackage);
                SwipeLog.debug("RecentAppProvider", "get recent tasks failed, add own pkg name");
            }
            // Order follows the set's iteration order. The limit is clamped to the size so subList
            // stays in bounds; for example, 5 packages with limit 9 returns all 5.
            List packages = new ArrayList(recentTasks);
            int count = packages.size();
            if (count <= limit) {
                limit = count;
            }
            return packages.subList(0, limit);
        }
        SwipeLog.debug("RecentAppProvider", "can`t get recent tasks, try to obtain from cache");
        List packages = this.settings.getRecentAppsCache();
        if (packages.isEmpty()) {
            SwipeLog.warn("RecentAppProvider", "can`t get recent tasks from cache,filling by running apps");
            Set runningApps = FeatureFlags.getRunningApps(this.context);
            runningApps.removeAll(FeatureFlags.getExcludedPackages(this.context));
            if (runningApps.isEmpty()) {
                SwipeLog.warn("RecentAppProvider", "filling by running apps failed, add own pkg name");
                // Guarantees at least one entry, so the saved cache is never empty.
                runningApps.add(this.ownPackage);
            }
            packages.addAll(runningApps);
            int count = packages.size();
            if (count <= limit) {
                limit = count;
            }
            // The trimmed view is saved as the new cache and returned.
            List trimmed = packages.subList(0, limit);
            this.settings.setRecentAppsCache(trimmed);
            return trimmed;
        }
        // A non-empty cache is returned without applying the limit, after uninstalled packages are
        // removed. The cache is rewritten only when something was removed.
        PackageManager packageManager = this.context.getPackageManager();
        Iterator iterator = packages.iterator();
        boolean changed = false;
        while (iterator.hasNext()) {
            if (!FeatureFlags.isInstalled(packageManager, (String) iterator.next())) {
                iterator.remove();
                changed = true;
            }
        }
        if (changed) {
            this.settings.setRecentAppsCache(packages);
        }
        return packages;
    }
}
