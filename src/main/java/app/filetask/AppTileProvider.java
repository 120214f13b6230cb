package app.filetask;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Builds shortcut items from saved history. On first show it builds them from preset groups plus
 * other installed apps and saves that as the history.
 */
public class AppTileProvider implements ItemProvider {
    private Context context = com.dianxinos.lazyswipe.SwipeApp.getInstance().getContext();
    private AppSettings settings = AppSettings.getInstance();
    private List<String> packageNames;
    private FavoriteAppInfo recentPicker = com.dianxinos.lazyswipe.SwipeApp.getInstance().getFavoriteApp();

    private List<String> buildFirstShowList() {
        List localList1 = new ArrayList();
        this.packageNames = FeatureFlags.getInstalledPackages(this.context);
        this.packageNames.removeAll(FeatureFlags.getExcludedPackages(this.context));
        HashMap localHashMap = PresetAppGroups.getAll();
        // Groups are keyed "a", "b", "c" and so on. The scan stops at the first missing letter, so
        // a gap ends it.
        char c = 'a';
        while (true) {
            List localList2 = (List) localHashMap.get(String.valueOf(c));
            if (localList2 == null) {
                return localList1;
            }
            int j = localList2.size();
            if (c != 'b') {
                // first installed app of the group
                for (int i = 0; i < j; i++) {
                    String str = (String) localList2.get(i);
                    if (this.packageNames.contains(str)) {
                        localList1.add(str);
                        break;
                    }
                }
            } else {
                // up to three installed apps of group 'b'
                int found = 0;
                for (int i = 0; i < j; i++) {
                    String str = (String) localList2.get(i);
                    if (this.packageNames.contains(str)) {
                        localList1.add(str);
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
        List localList = new ArrayList();
        if (!this.settings.isFirstShow()) {
            SwipeLog.debug("AppProvider", "get history datas");
            List localList1 = this.settings.getHistoryApps();
            // Slot machine goes to the front once. If the list reaches 8 or more, the last entry
            // is dropped: 7 entries become 8, then 7 again.
            if ((this.settings.shouldAddSlotMachine()) && (!localList1.contains("slotmachine"))) {
                localList1.add(0, "slotmachine");
                if (localList1.size() >= 8) {
                    localList1.remove(localList1.size() - 1);
                }
                this.settings.setShouldAddSlotMachine(false);
                this.settings.setHistoryApps(localList1);
            }
            // The picker app goes in at index 4 when the list has more than 4 entries, otherwise
            // at the end. At 8 or more the last entry is dropped. The flag makes this happen once.
            if ((FeatureFlags.isFavoriteEnabled()) && (this.settings.shouldAddPickerApp()) && (!localList1.contains(this.recentPicker.getPackageName()))) {
                if (localList1.size() >= 8) {
                    localList1.add(4, this.recentPicker.getPackageName());
                    localList1.remove(localList1.size() - 1);
                } else if (localList1.size() <= 4) {
                    localList1.add(this.recentPicker.getPackageName());
                } else if ((localList1.size() > 4) && (localList1.size() < 8)) {
                    localList1.add(4, this.recentPicker.getPackageName());
                }
                this.settings.setShouldAddPickerApp(false);
                this.settings.setHistoryApps(localList1);
            }
            PackageManager localPackageManager = this.context.getPackageManager();
            Iterator localIterator = localList1.iterator();
            while (localIterator.hasNext()) {
                String str = (String) localIterator.next();
                // Entries that are not favourites, gift boxes or installed apps are dropped from
                // both this list and the saved history.
                if ((!FeatureFlags.isFavoriteItem(str)) && (!FeatureFlags.isInstalled(localPackageManager, str)) && (!FeatureFlags.isGiftBoxItem(str))) {
                    localIterator.remove();
                    this.settings.removeHistoryApp(str);
                }
            }
            // History shows up to 9 items; the first show shows 8.
            for (int i = 0; (i < 9) && (i < localList1.size()); i++) {
                if (FeatureFlags.isFavoriteItem((String) localList1.get(i))) {
                    localList.add(new FavoriteAppItem(this.context, (String) localList1.get(i)));
                } else if (FeatureFlags.isGiftBoxItem((String) localList1.get(i))) {
                    localList.add(new GiftBoxContentItem(this.context, (String) localList1.get(i)));
                } else {
                    localList.add(new AppShortcutItem(this.context, (String) localList1.get(i)));
                }
            }
            return localList;
        }
        SwipeLog.debug("AppProvider", "is First show");
        List localList2 = buildFirstShowList();
        SwipeAnalytics.reportEvent(this.context.getApplicationContext(), "ds_fambk", FeatureFlags.joinPackages(localList2));
        // Slots left after presets: 5 preset apps give 9 - 5 - 1 = 3 more.
        int i = 9 - localList2.size() - 1;
        if (i > 0) {
            ArrayList localArrayList = new ArrayList(this.packageNames);
            localArrayList.removeAll(localList2);
            if (localArrayList.size() <= i) {
                localList2.addAll(localArrayList);
            } else {
                for (int j = 0; j < i; j++) {
                    // Takes the entry at a quarter of the remaining size each time: 20 left gives
                    // index 5, then 19 gives index 4.
                    int k = localArrayList.size() >> 2;
                    localList2.add(localArrayList.get(k));
                    localArrayList.remove(k);
                }
            }
        }
        // Only 8 are shown, but the whole list is saved as history.
        for (int j = 0; (j < 8) && (j < localList2.size()); j++) {
            localList.add(new AppShortcutItem(this.context, (String) localList2.get(j)));
        }
        // Clearing the flag makes later calls read the saved history.
        this.settings.setFirstShow(false);
        this.settings.setHistoryApps(localList2);
        return localList;
    }
}
