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

    /**
     * Usage access is decided once, from a non-empty recent-task set, and is not rechecked.
     */
    public RecentAppProvider() {
        Set localSet = FeatureFlags.getRecentTasks(this.context);
        this.hasUsageAccess = (localSet != null) && (!localSet.isEmpty());
    }

    public List<ContentItem> loadItems() {
        List localList1 = getRecentPackages(9);
        List localList2 = new ArrayList();
        int j = localList1.size();
        int i = 0;
        while (i < j) {
            localList2.add(new AppShortcutItem(this.context, (String) localList1.get(i)));
            i += 1;
        }
        return localList2;
    }

    public List<String> getRecentPackages(int paramInt) {
        if (this.hasUsageAccess) {
            SwipeLog.debug("RecentAppProvider", "have the permission that get recent tasks");
            Set localSet = FeatureFlags.getRecentTasks(this.context);
            // A null result after access was granted falls back to the own package alone.
            if (localSet != null) {
                SwipeLog.debug("RecentAppProvider", "get recent tasks success");
                localSet.removeAll(FeatureFlags.getExcludedPackages(this.context));
            } else {
                localSet = new HashSet();
                localSet.add(this.ownPackage);
                SwipeLog.debug("RecentAppProvider", "get recent tasks failed, add own pkg name");
            }
            List localList = new ArrayList(localSet);
            int j = localList.size();
            if (j <= paramInt) {
                paramInt = j;
            }
            // Limit is clamped to the size: 5 packages with a limit of 9 gives all 5. Order is the
            // set's iteration order.
            return localList.subList(0, paramInt);
        }
        SwipeLog.debug("RecentAppProvider", "can`t get recent tasks, try to obtain from cache");
        List localList = this.settings.getRecentAppsCache();
        // An empty cache is filled from running apps, or the own package if none remain. The
        // trimmed list is saved as the new cache.
        if (localList.isEmpty()) {
            SwipeLog.warn("RecentAppProvider", "can`t get recent tasks from cache,filling by running apps");
            Set localSet = FeatureFlags.getRunningApps(this.context);
            localSet.removeAll(FeatureFlags.getExcludedPackages(this.context));
            if (localSet.isEmpty()) {
                SwipeLog.warn("RecentAppProvider", "filling by running apps failed, add own pkg name");
                localSet.add(this.ownPackage);
            }
            localList.addAll(localSet);
            int j = localList.size();
            if (j <= paramInt) {
                paramInt = j;
            }
            List localList1 = localList.subList(0, paramInt);
            this.settings.setRecentAppsCache(localList1);
            return localList1;
        }
        // The cache path applies no limit. Uninstalled entries are removed, and the cache is
        // rewritten only if something changed.
        PackageManager localPackageManager = this.context.getPackageManager();
        Iterator localIterator = localList.iterator();
        boolean changed = false;
        while (localIterator.hasNext()) {
            if (!FeatureFlags.isInstalled(localPackageManager, (String) localIterator.next())) {
                localIterator.remove();
                changed = true;
            }
        }
        if (changed) {
            this.settings.setRecentAppsCache(localList);
        }
        return localList;
    }
}
