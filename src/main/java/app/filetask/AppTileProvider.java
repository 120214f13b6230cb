/*
 * Supplies the app shortcut items for the swipe panel. On the first show it builds a starting list
 * from preset groups and installed packages, reports it to analytics, saves it as the history and
 * clears the first-show flag. On later calls it reads the saved history and may insert the
 * slot-machine entry and the picker's app, each once. It then prunes entries whose package is gone
 * and turns up to nine entries into favorite, gift-box or app shortcut items.
 */
package app.filetask;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AppTileProvider implements ItemProvider {
    private Context context = com.dianxinos.lazyswipe.SwipeApp.getInstance().getContext();
    private AppSettings settings = AppSettings.getInstance();
    private List<String> packageNames;
    private FavoriteAppInfo recentPicker = com.dianxinos.lazyswipe.SwipeApp.getInstance().getFavoriteApp();

    /**
     * Walks preset groups keyed 'a', 'b', 'c' and onward until a letter has no group. From each
     * group it takes the first installed package, but from group 'b' it takes up to three. For
     * example, with groups a, b and c present and every app installed, the result holds 1 + 3 + 1
     * = 5 packages.
     */
    private List<String> buildFirstShowList() {
        List packages = new ArrayList();
        // Kept in the field because loadItems reads it after this returns, to fill the free slots
        // with other installed apps.
        this.packageNames = FeatureFlags.getInstalledPackages(this.context);
        this.packageNames.removeAll(FeatureFlags.getExcludedPackages(this.context));
        HashMap groups = PresetAppGroups.getAll();
        char c = 'a';
        while (true) {
            List group = (List) groups.get(String.valueOf(c));
            if (group == null) {
                return packages;
            }
            int groupSize = group.size();
            if (c != 'b') {
                // first installed app of the group
                for (int i = 0; i < groupSize; i++) {
                    String packageName = (String) group.get(i);
                    if (this.packageNames.contains(packageName)) {
                        packages.add(packageName);
                        break;
                    }
                }
            } else {
                // up to three installed apps of group 'b'
                int found = 0;
                for (int i = 0; i < groupSize; i++) {
                    String packageName = (String) group.get(i);
                    if (this.packageNames.contains(packageName)) {
                        packages.add(packageName);
                        found++;
                        if (found >= 3) {
                            break;
                        }
                    }
                }
            }
            c++;
        }
    }

    public List<ContentItem> loadItems() {
        List items = new ArrayList();
        if (!this.settings.isFirstShow()) {
            SwipeLog.debug("AppProvider", "get history datas");
            List history = this.settings.getHistoryApps();
            // The slot-machine entry goes to the front. If the list then holds eight or more, the
            // last entry is dropped; for example, seven entries grow to eight and are cut back to
            // seven.
            if ((this.settings.shouldAddSlotMachine()) && (!history.contains("slotmachine"))) {
                history.add(0, "slotmachine");
                if (history.size() >= 8) {
                    history.remove(history.size() - 1);
                }
                // Clearing the flag and saving the history make this insert happen only once.
                this.settings.setShouldAddSlotMachine(false);
                this.settings.setHistoryApps(history);
            }
            // With more than four entries the picker's package goes to index 4, otherwise it is
            // appended; at eight or more the last entry is dropped. For example, six entries
            // become seven with the package at index 4, and three become four with it at index 3.
            if ((FeatureFlags.isFavoriteEnabled()) && (this.settings.shouldAddPickerApp()) && (!history.contains(this.recentPicker.getPackageName()))) {
                if (history.size() >= 8) {
                    history.add(4, this.recentPicker.getPackageName());
                    history.remove(history.size() - 1);
                } else if (history.size() <= 4) {
                    history.add(this.recentPicker.getPackageName());
                } else if ((history.size() > 4) && (history.size() < 8)) {
                    history.add(4, this.recentPicker.getPackageName());
                }
                this.settings.setShouldAddPickerApp(false);
                this.settings.setHistoryApps(history);
            }
            PackageManager packageManager = this.context.getPackageManager();
            Iterator iterator = history.iterator();
            while (iterator.hasNext()) {
                String packageName = (String) iterator.next();
                // Entries that are neither favorite nor gift-box markers and whose package is not
                // installed are removed from both the list and the saved history.
                if ((!FeatureFlags.isFavoriteItem(packageName)) && (!FeatureFlags.isInstalled(packageManager, packageName)) && (!FeatureFlags.isGiftBoxItem(packageName))) {
                    iterator.remove();
                    this.settings.removeHistoryApp(packageName);
                }
            }
            // At most nine items, in history order. Each entry picks its item type by the marker
            // checks, and any entry that matches neither marker becomes a plain app shortcut.
            for (int i = 0; (i < 9) && (i < history.size()); i++) {
                if (FeatureFlags.isFavoriteItem((String) history.get(i))) {
                    items.add(new FavoriteAppItem(this.context, (String) history.get(i)));
                } else if (FeatureFlags.isGiftBoxItem((String) history.get(i))) {
                    items.add(new GiftBoxContentItem(this.context, (String) history.get(i)));
                } else {
                    items.add(new AppShortcutItem(this.context, (String) history.get(i)));
                }
            }
            return items;
        }
        SwipeLog.debug("AppProvider", "is First show");
        List packages = buildFirstShowList();
        SwipeAnalytics.reportEvent(this.context.getApplicationContext(), "ds_fambk", FeatureFlags.joinPackages(packages));
        // Nine slots, minus the chosen packages, minus one left over. For example, five chosen
        // packages leave 9 - 5 - 1 = 3 slots for other installed apps.
        int freeSlots = 9 - packages.size() - 1;
        if (freeSlots > 0) {
            ArrayList others = new ArrayList(this.packageNames);
            others.removeAll(packages);
            // If few enough other apps remain, all are added. Otherwise each pick takes the
            // element at index size >> 2 (a quarter of what remains) and removes it, so the next
            // pick differs. For example, with 10 others the first pick is index 2, and the next is
            // index 9 >> 2 = 2 of the nine left.
            if (others.size() <= freeSlots) {
                packages.addAll(others);
            } else {
                for (int j = 0; j < freeSlots; j++) {
                    int index = others.size() >> 2;
                    packages.add(others.get(index));
                    others.remove(index);
                }
            }
        }
        // Only the first eight packages become items, but the whole list is saved as history.
        for (int j = 0; (j < 8) && (j < packages.size()); j++) {
            items.add(new AppShortcutItem(this.context, (String) packages.get(j)));
        }
        // Clearing the flag sends every later call down the history path.
        this.settings.setFirstShow(false);
        this.settings.setHistoryApps(packages);
        return items;
    }
}
