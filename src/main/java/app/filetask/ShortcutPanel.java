/*
 * Builds and updates a grid of storage shortcut cards. attach stores the container and creates one
 * card per storage path, home path first; refresh splits the cards into local non-removable
 * storage plus a trailing analysis card on top and all others below, lays each list out two per
 * row, attaches cards to slots and starts a size loader if none runs. The loader measures each
 * card off the UI thread and posts results back to the cards and the listener. Storage add or
 * remove events edit the cards, cancel the loader and call rebuild.
 */
package app.filetask;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.StorageConfig;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.Analytics;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.fs.impl.usb.UsbStorageStats;
import com.pelvorix.fs.util.SizeFormatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShortcutPanel {
    private LinearLayout container;
    private FileExplorerActivity activity;
    private ResultListener listener;

    private List<HomeCard> shortcutItems;
    private List<HomeCard> otherItems;
    private List<View> topRows;
    private List<View> bottomRows;

    /**
     * Null until ensurePaths; a copy-on-write list, so loops over it see a snapshot while
     * listeners append.
     */
    private List<String> paths = null;
    /**
     * Keyed by path; entries come only from addShortcut, and removeShortcut edits this map and
     * paths together.
     */
    private Map<String, HomeCard> itemsByPath; // 存放所有卡片数据
    private HomeAdapter adapter;
    /**
     * The running loader or null; read and written only under loaderLock, so at most one loader is
     * started at a time.
     */
    private SizeLoader sizeLoader = null;
    private final Object loaderLock = new Object();

    /**
     * Recreated by each buildItemLists; refreshMoreItem refreshes whichever instance is current.
     */
    private AnalysisCard moreItem;
    /**
     * Set by rebuild and cleared by refresh, so repeated rebuilds before the next refresh do
     * nothing.
     */
    private boolean dirty;

    public ShortcutPanel(FileExplorerActivity activity, HomeAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
        initCollections();
    }

    /**
     * Builds a row of storage cards or a generic container depending on the
     * position and size of the collection.
     */
    private LinearLayout buildRow(int index, int size, boolean enableHomePress) {
        // Only the last row is special. With an even top count it keeps two slots and its second
        // slot, which receives the trailing analysis card, uses the placeholder layout; for
        // example one storage card plus the analysis card make one two-slot row.
        if (size == index + 1) {
            if (shortcutItems.size() % 2 == 0) {
                return buildRowLayout(2, true, enableHomePress);
            } else {
                // With an odd count the last row holds one full-width slot for the analysis card;
                // for example two storage cards plus it give three items, so row two is this
                // single slot.
                if (enableHomePress) {
                    LinearLayout shortcut = new LinearLayout(FexApplication.getInstance());
                    shortcut.setGravity(Gravity.LEFT);
                    shortcut.setOrientation(LinearLayout.HORIZONTAL);
                    View homeShortcut = InflaterProvider.from(FexApplication.getInstance()).inflate(R.layout.home_shortcut_last, null);
                    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    llp.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.margin_smaller);
                    llp.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.margin_smaller);
                    shortcut.addView(homeShortcut, llp);
                    return shortcut;
                } else {
                    return buildRowLayout(2, true, enableHomePress);
                }
            }
        } else {
            return buildRowLayout(2, false, false);
        }
    }

    private LinearLayout buildRowLayout(int count, boolean hasPlaceHolder, boolean enableHomePress) {
        LinearLayout linearLayout = new LinearLayout(FexApplication.getInstance());
        linearLayout.setGravity(Gravity.LEFT);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < count; i++) {
            // Width 0 with weight 1 makes the slots share the row equally; -2 is WRAP_CONTENT
            // height.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    0, -2, 1);
            // The first slot uses margin_medium on its outer edge and margin_large_more toward the
            // second slot; the second slot mirrors this.
            if (i == 0) {
                lp.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.margin_medium);
                lp.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.margin_large_more);
            } else {
                lp.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.margin_large_more);
                lp.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.margin_medium);
            }
            int id = getBottomRowLayoutId();
            // Only the last slot of a row can become a placeholder: with enableHomePress it uses
            // the placeholder layout, otherwise -1 marks an invisible filler.
            if (hasPlaceHolder && i == count - 1) {
                if (enableHomePress) {
                    id = R.layout.home_shortcut_placeholder_last;
                } else {
                    id = -1;
                }
            }

            View item = null;
            // The invisible TextView keeps its weighted share of width so a lone card stays half
            // width; bindBottomRows recognises and skips it by its TextView type.
            if (id == -1) {
                item = new TextView(FexApplication.getInstance());
                item.setVisibility(View.INVISIBLE);
            } else {
                item = InflaterProvider.from(FexApplication.getInstance()).inflate(id, null);
            }
            linearLayout.addView(item, lp);
        }
        return linearLayout;
    }


    /**
     * Sets the size and available space of the item, and reflects
     * this visually.
     */
    private void updateSizeInfo(SizeInfo info) {
        String key = info.path;
        // Results for paths removed since the loader started find no card and are dropped.
        StorageCard item = (StorageCard) itemsByPath.get(key);
        if (item == null) {
            return;
        }
        String path = info.path;
        // A USB card reporting a positive total is enabled and relabeled, replacing the
        // connected-info label addShortcut may have set; the device label is the fallback when no
        // storage name exists.
        if (FileUtils.isUsbPath(path) && info.totalBytes > 0) {
            item.setEnabled(true);
            String name = AppConfig.getStorageName(path);
            if (TextUtils.isEmpty(name) && FileUtils.isUsbPath(path) && UsbStorageStats.getDevice(path) != null) {
                name = UsbStorageStats.getDevice(path).getLabel();
            }
            item.setLabelText(name);
        }
        item.updateProgress(info.usedBytes, info.totalBytes);
        item.setUsage(info.usedBytes, info.totalBytes);
    }

    /**
     * Creates and registers the storage card for the given path.
     */
    private void addShortcut(final String path) {
        if (activity == null) {
            return;
        }

        final StorageCard item;

        item = new StorageCard(activity);
        String label = AppConfig.getStorageName(path);
        // A USB device with no stored name starts disabled with the connected-info label until
        // updateSizeInfo sees a positive total.
        if (TextUtils.isEmpty(label) && FileUtils.isUsbPath(path) && UsbStorageStats.getDevice(path) != null) {
            label = activity.getString(R.string.sd_connected_info);
            item.setEnabled(false);
        }
        item.setLabel(label);
        item.updateProgress(0, 0);

        // A click logs events, opens the path in the activity and records the storage open.
        item.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().logEvent("sdcard_pos", "home", true);
                activity.browseTo(path);
                Analytics.trackStorageOpen(activity, path);
            }
        });

        item.setPath(path);

        // Guarded so a path keeps a single list entry; the map put replaces any earlier card for
        // the same path.
        if (!paths.contains(path)) {
            paths.add(path);
        }
        itemsByPath.put(path, item);
    }

    private void addShortcuts(List<String> paths) {
        // When loadPaths passes the paths list itself, every path is already present, so
        // addShortcut only creates cards and fills the map.
        for (String path : paths) {
            addShortcut(path);
        }
    }

    /**
     * Returns true if the path was in either the map or the list, so callers rebuild only when
     * something changed.
     */
    private boolean removeShortcut(final String path) {
        boolean removed = false;
        if (itemsByPath != null && itemsByPath.containsKey(path)) {
            itemsByPath.remove(path);
            removed = true;
        }
        if (paths != null && paths.contains(path)) {
            paths.remove(path);
            removed = true;
        }

        return removed;
    }


    private void initCollections() {
        topRows = new ArrayList<>();
        bottomRows = new ArrayList<>();
        itemsByPath = new HashMap<>();
    }

    private void loadPaths() {
        List<String> pathList = ensurePaths();
        String homePath = StorageConfig.getHomePath();
        // Moves the home path to the front again because paths may already exist from an earlier
        // attach; for example [/a, /home, /b] becomes [/home, /a, /b].
        if (pathList.remove(homePath)) {
            pathList.add(0, homePath);
        }
        addShortcuts(pathList);
    }

    /**
     * Lazily creates the path list from the default paths.
     */
    private List<String> ensurePaths() {
        if (paths == null) {
            paths = new CopyOnWriteArrayList<String>();
            paths.addAll(defaultPaths());
        }
        return paths;
    }

    private List<String> defaultPaths() {
        List<String> pathList = FileUtils.getStoragePaths();
        String homePath = StorageConfig.getHomePath();
        if (pathList.remove(homePath)) {
            pathList.add(0, homePath);
        }
        return pathList;
    }

    private void buildItemLists() {
        // The lists are reused and cleared, so each refresh starts from the current paths.
        if (shortcutItems == null) {
            shortcutItems = new ArrayList<HomeCard>();
        } else {
            shortcutItems.clear();
        }
        if (otherItems == null) {
            otherItems = new ArrayList<HomeCard>();
        } else {
            otherItems.clear();
        }
        // Follows the order of paths, so the home path comes first in its list; paths without a
        // card are skipped.
        for (String path : paths) {
            HomeCard item = (HomeCard) itemsByPath.get(path);
            if (item != null) {
                // Local non-removable paths go to the top grid, everything else to the bottom
                // grid.
                if (FileUtils.isLocalPath(path) && !FileUtils.isRemovablePath(path)) {
                    shortcutItems.add(item);
                } else {
                    otherItems.add(item);
                }
            }
        }

        // The analysis card is always the last top item, which buildRow and bindTopRows rely on.
        addMoreItem();
    }

    private void addMoreItem() {
        moreItem = new AnalysisCard(activity);
        shortcutItems.add(moreItem);
    }


    private void layoutRows() {
        layoutTopRows();
        layoutBottomRows();
    }

    private void layoutTopRows() {
        if (shortcutItems == null) return;
        int size = 0;
        // Rows needed is the item count halved and rounded up; for example five items need three
        // rows.
        if (shortcutItems.size() % 2 == 0) {
            size = shortcutItems.size() / 2;
        } else {
            size = shortcutItems.size() / 2 + 1;
        }
        for (int i = 0; i < size; i++) {
            // Rows already built are kept, so a second layout without clearViews adds no duplicate
            // rows.
            if (topRows.size() >= size) {
                break;
            }
            LinearLayout row = buildRow(i, size, true);
            topRows.add(row);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The last row takes margin_larger below it, the inner rows margin_medium.
            if (i == size - 1) {
                lp.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.margin_larger);
            } else {
                lp.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.margin_medium);
            }
            container.addView(row, lp);
        }
    }

    private void layoutBottomRows() {
        // No bottom rows or divider appear when every card is local non-removable storage.
        if (otherItems == null || otherItems.size() <= 0) return;
        int size = 0;
        if (otherItems.size() % 2 == 0) {
            size = otherItems.size() / 2;
        } else {
            size = otherItems.size() / 2 + 1;
        }
        // Returning before the divider is added keeps a repeated layout from adding a second
        // divider.
        if (bottomRows.size() >= size) {
            return;
        }

        // A full-width line one dp high separates the bottom grid from the top grid.
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, NetUtils.dpToPx(activity, 1f));
        lineParams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.margin_larger);
        View line = createDivider();
        container.addView(line, lineParams);

        for (int i = 0; i < size; i++) {
            // The last bottom row gets a filler in its second slot when the count is odd, because
            // enableHomePress is false here.
            boolean hasPlaceHolder = (size == i + 1 && otherItems.size() % 2 != 0) ? true : false;
            LinearLayout row = buildRowLayout(2, hasPlaceHolder, false);
            bottomRows.add(row);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i == size - 1) {
                lp.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.margin_xlarge);
            } else {
                lp.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.margin_medium);
            }
            container.addView(row, lp);
        }
    }

    private void bindTopRows() {
        if (topRows == null) return;
        for (int i = 0; i < topRows.size(); i++) {
            LinearLayout row = (LinearLayout) topRows.get(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                View item = row.getChildAt(j);
                // Slot j of row i takes card i*2+j; for example row 1, slot 0 takes card 2, and
                // the single-slot last row of an odd list takes the final card, the analysis card.
                HomeCard card = (HomeCard) shortcutItems.get(i * 2 + j);
                card.attach(item);
                item.requestFocus();
            }
        }
    }

    private void bindBottomRows() {
        if (bottomRows == null) return;
        for (int i = 0; i < bottomRows.size(); i++) {
            LinearLayout row = (LinearLayout) bottomRows.get(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                View item = row.getChildAt(j);
                // Filler slots have no card; skipping them keeps the index within otherItems.
                if (item instanceof TextView) {
                    continue;
                }
                HomeCard card = (HomeCard) otherItems.get(i * 2 + j);
                card.attach(item);
            }
        }
    }

    /** Listens for paths added or removed by the host activity */
    private void registerChangeListener() {
        activity.setStorageChangeListener(new ChangeListener() {
            @Override
            public void onAdded(ArrayList<String> addedPaths) {
                // Ignores empty events and events arriving before the collections or activity
                // exist.
                if (addedPaths == null || addedPaths.size() <= 0 || itemsByPath == null || activity == null) {
                    return;
                }

                if (paths == null) {
                    ensurePaths();
                }

                // New cards are appended after the existing paths, in the order the event lists
                // them.
                for (String path : addedPaths) {
                    addShortcut(path);
                }
                // Cancel any existing loader
                synchronized (loaderLock) {
                    // Dropping the reference lets the next start create a loader that covers the
                    // new cards; the cancelled one posts nothing after it sees the flag.
                    if (sizeLoader != null) {
                        sizeLoader.cancel();
                        sizeLoader = null;
                    }
                }
                rebuild();
            }

            @Override
            public void onRemoved(ArrayList<String> removedPaths) {
                if (removedPaths == null || removedPaths.size() <= 0 || itemsByPath == null || activity == null) {
                    return;
                }

                if (paths == null) {
                    ensurePaths();
                }

                // Rebuild only when at least one path was known, so removing unknown paths leaves
                // the views untouched.
                boolean modified = false;
                for (String path : removedPaths) {
                    if (removeShortcut(path)) {
                        modified = true;
                    }
                }
                if (modified) {
                    // Cancel any existing loader
                    synchronized (loaderLock) {
                        if (sizeLoader != null) {
                            sizeLoader.cancel();
                            sizeLoader = null;
                        }
                    }
                    rebuild();
                }
            }
        });
    }

    private void startSizeLoader() {
        synchronized (loaderLock) {
            // A loader already running is left alone, so start or resume during a pass does not
            // begin a second one.
            if (sizeLoader == null) {
                sizeLoader = new SizeLoader(itemsByPath.values());
                TaskExecutor.execute(sizeLoader);
            }
        }
    }

    public void rebuild() {
        if (dirty) {
            return;
        }
        // Views are cleared and the adapter notified; the grid stays empty until refresh runs.
        dirty = true;
        clearViews();
        adapter.notifyDataSetChanged();
    }

    public void resume() {
        startSizeLoader();
        refreshMoreItem();
    }

    public void clearViews() {
        // Rows are emptied together with the container so the next layout builds them anew instead
        // of stopping at the old count.
        container.removeAllViews();
        topRows.clear();
        bottomRows.clear();
        adapter.release();
    }

    public void start() {
        startSizeLoader();
        refreshMoreItem();
    }

    public static class SizeInfo {
        String path;
        public long usedBytes;
        public long totalBytes;
    }

    private class SizeLoader implements Runnable {
        /**
         * Copied at construction so later map changes do not alter the cards this pass walks.
         */
        private ArrayList<HomeCard> items;
        private boolean cancelled = false;

        public SizeLoader(Collection<HomeCard> items) {
            this.items = new ArrayList<HomeCard>(items);
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            try {
                final String currentPath = StorageConfig.getHomePath();
                for (int i = 0; i < items.size(); i++) {
                    // Every card in itemsByPath is a StorageCard, since addShortcut is the only
                    // place that puts into it.
                    final StorageCard item = (StorageCard) items.get(i);
                    final String path = item.getPath();
                    final SizeInfo sizeInfo = new SizeInfo();
                    sizeInfo.path = path;
                    if (FileUtils.isUsbPath(path)) {
                        // The second entry is taken as the total and the first is subtracted from
                        // it to get used bytes.
                        long[] sizes = UsbStorageStats.getSpace(path);
                        sizeInfo.usedBytes = sizes[1] - sizes[0];
                        sizeInfo.totalBytes = sizes[1];
                    } else {
                        // Entries 0, 1 and 2 are used as total blocks, free blocks and block size;
                        // for example {1000, 250, 4096} gives 3,072,000 used of 4,096,000 bytes.
                        long[] sizes = SizeFormatter.getBlockInfo(path);
                        sizeInfo.usedBytes = (sizes[0] - sizes[1]) * sizes[2];
                        sizeInfo.totalBytes = sizes[0] * sizes[2];
                    }
                    // Checked after each measurement, so a cancelled loader posts no further
                    // results, though a result already posted still runs.
                    if (cancelled) {
                        return;
                    }

                    // Computed here so the UI callback can tell the listener whether this card is
                    // the home path.
                    final boolean isCurrent = FileUtils.isSamePath(path, currentPath);
                    // Card and listener updates run on the UI thread, in the order the cards were
                    // measured.
                    StringUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateSizeInfo(sizeInfo);
                            if (null != listener) {
                                listener.onSizeResult(isCurrent, sizeInfo);
                            }
                        }
                    });
                }
                // Clears the shared reference only if no newer loader replaced this one, so a
                // later start can run a fresh pass.
                synchronized (loaderLock) {
                    if (sizeLoader == this) {
                        sizeLoader = null;
                    }
                }
            } catch (Exception e) {
                // A failure ends the pass the same way, so future starts are not blocked.
                synchronized (loaderLock) {
                    if (sizeLoader == this) {
                        sizeLoader = null;
                    }
                }
            }
        }
    }

    private View createDivider() {
        View line = new View(activity);
        line.setBackgroundColor(activity.getResources().getColor(R.color.theme_divider_color));
        return line;
    }

    /**
     * Layout used for every ordinary slot in both grids.
     */
    private int getBottomRowLayoutId() {
        return R.layout.home_shortcut;
    }

    public interface ResultListener {
        void onSizeResult(boolean isCurrent, SizeInfo sizeInfo);
    }

    public interface ChangeListener {
        void onAdded(ArrayList<String> paths);
        void onRemoved(ArrayList<String> paths);
    }

    public void refresh() {
        try {
            // Clearing dirty first lets the next rebuild take effect again.
            dirty = false;
            container.setVisibility(View.VISIBLE);
            // Order matters: cards are sorted before rows exist, and rows must exist before cards
            // attach to their slots.
            buildItemLists();
            layoutRows();
            bindTopRows();
            bindBottomRows();
            start();
        } catch (Exception e) {
        }
    }

    public void updateCurrentProgress(int color) {
        String path = StorageConfig.getHomePath();
        // Only the home path's card is recolored; nothing happens if that path has no card.
        StorageCard storageProgress = (StorageCard) itemsByPath.get(path);
        if (null != storageProgress) {
            storageProgress.setProgressColor(color);
        }
    }

    private void refreshMoreItem() {
        StringUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread and is skipped when the activity is finishing or no
                // analysis card has been built yet.
                if (activity == null || activity.isFinishing() || moreItem == null) {
                    return;
                }
                moreItem.refresh();
            }
        });
    }

    public void attach(LinearLayout container) {
        try {
            // refresh uses the container and the cards set up here, so attach has to run first.
            this.container = container;
            // a new header (the home list shown again) gets its rows anew
            topRows.clear();
            bottomRows.clear();
            loadPaths();
            // Registers a fresh change listener on the activity on every attach.
            registerChangeListener();
        } catch (Exception e){

        }
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }
}
