/*
 * Builds the sidebar list from three sources laid out in one index space. Recent entries come
 * first, then one storage recommendation row when it is both enabled and available, then the fixed
 * entries from ThumbnailManager. getEntry maps a position onto that layout and marks recent
 * entries visible and fixed ones not, and getView uses this flag to choose the row style.
 * StorageRecommendItem works out storage usage once and asks StorageMonitor for a matching
 * RecommendItem, and updateRecommendVisible decides whether that row counts. notifyDataSetChanged
 * reloads the fixed items and recomputes the recommendation state. onItemClick opens
 * recommendations or passes the entry's title to the navigation listener, which must be set first.
 */
package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.StorageConfig;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.pcs.PcsAuthFlow;
import com.pelvorix.android.ui.pcs.PcsManager;
import com.pelvorix.android.ui.pcs.SocialLoginDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.ThumbnailItem;
import com.pelvorix.android.util.ThumbnailManager;
import com.pelvorix.android.view.BaseDevicePage;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FolderType;
import com.pelvorix.fs.util.SizeFormatter;

import app.filetask.DensityUtil;
import app.filetask.DownloadDialog;
import app.filetask.IconHelper;
import app.filetask.RecommendItem;
import app.filetask.StorageMonitor;

import java.util.List;

public class SidebarAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * Fixed entries loaded from ThumbnailManager, shown after the recent entries and any
     * recommendation row.
     */
    ThumbnailItem[] fixedItems;
    /**
     * Recent entries supplied by the caller through setRecentItems and shown first. getEntry
     * writes the visible flag on these shared objects.
     */
    ThumbnailItem[] recentItems;
    FileExplorerActivity.NavigationListener navigationListener;
    private Context context;
    private boolean showRecommend;
    private StorageMonitor storageMonitor;
    private StorageRecommendItem storageItem;
    /**
     * True only when a recommendation could be fetched and the application does not block
     * recommendations. getCount and getEntry read it together with showRecommend.
     */
    private boolean recommendVisible = false;

    public SidebarAdapter(Context context, boolean showRecommend) {
        this.context = context;
        try {
            if (!ThumbnailManager.getInstance().isInitialized()) {
                ThumbnailManager.getInstance().initialize();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        loadFixedItems();

        // Setup failures here are swallowed. They leave storageMonitor or storageItem null and
        // recommendVisible false, so the list simply has no recommendation row.
        try {
            storageMonitor = StorageMonitor.getInstance(this.context);
            storageItem = new StorageRecommendItem(storageMonitor);
            updateRecommendVisible();
        } catch (Exception e) {

        }
    }


    // order: recent items, then the storage recommendation (if shown), then the fixed items
    private ThumbnailItem getEntry(int position) {
        ThumbnailItem entry;
        try {
            // pos counts the rows already used by earlier sections. Example: with 2 recent items
            // and a shown recommendation, positions 0-1 are recent, position 2 is the
            // recommendation, and position 4 is fixedItems[4 - 3] = fixedItems[1].
            int pos = 0;
            if (recentItems != null) {
                if (position < recentItems.length) {
                    entry = recentItems[position];
                    // The flag is set on every lookup and selects the recent-entry row style in
                    // getView.
                    entry.visible = true;
                    return entry;
                }
                pos += recentItems.length;
            }
            if (showRecommend && recommendVisible) {
                if (position == pos) {
                    return storageItem;
                }
                pos += 1;
            }
            if (fixedItems == null) {
                return null;
            }
            entry = fixedItems[position - pos];
            entry.visible = false;
        } catch (Exception e) {
            entry = null;
        }
        return entry;
    }

    private void updateRecommendVisible() {
        // A recommendation counts only when the monitor is ready and fetchRecommend finds one. The
        // application's block flag then overrides this and hides the row.
        boolean visible = storageMonitor.isReady() && storageItem != null &&
                storageItem.fetchRecommend(storageMonitor) != null;
        if (visible != recommendVisible) {
            recommendVisible = visible;
        }
        if (FexApplication.getInstance().isRecommendBlocked()) {
            recommendVisible = false;
        }
    }

    private void openRecommendItem(RecommendItem item) {
        // Only the action item with this id goes through the login flow, and every other
        // recommendation opens a DownloadDialog. Each item is then marked as shown.
        if (item.isActionItem()) {
            if ("action_recomm_pcs".equals(item.getId())) {
                openPcsRecommend();
            } else {
                new DownloadDialog(context, item).show();
            }
        } else {
            new DownloadDialog(context, item).show();
        }
        item.markShown(context);
    }

    private void openPcsRecommend() {
        PcsManager pcsManager = PcsManager.getInstance();
        // If already logged in, the adapter jumps straight to the file view. While a login is in
        // progress nothing is started, so a second tap does not open another flow.
        if (pcsManager.isLoggedIn()) {
            refreshFileView();
        } else if (pcsManager.isLoggingIn()) {

        } else {
            Object account = AppSettings.getInstance().getAccount(0L);
            // When getAccount(0L) returns null, the tap does nothing more.
            if (account == null) {
                return;
            }
            PcsAuthFlow pcsAuthFlow = new PcsAuthFlow(context, true);
            pcsAuthFlow.setCallback(new SocialLoginDialog.ResultCallback() {
                @Override
                public void onResult(boolean result, String message, String id) {
                    // The login result is forwarded to the callback that PcsManager holds, if any,
                    // and then the file view is refreshed whether login succeeded or not.
                    SocialLoginDialog.ResultCallback callback = PcsManager.getInstance().getResultCallback();
                    if (callback != null) {
                        callback.onResult(result, message, id);
                    }
                    refreshFileView();
                }
            });
            pcsAuthFlow.show();
        }
    }

    private void loadFixedItems() {
        fixedItems = ThumbnailManager.getInstance().getFixedItems();
    }

    private void refreshFileView() {
        try {
            BaseDevicePage page = FileExplorerActivity.getInstance().getCurrentPage();
            // Navigation happens only if a current page with a root view exists and the feature is
            // enabled in AppConfig. Any exception on the way is ignored.
            if (page != null && page.getRootView() != null && AppConfig.pcsEnabled) {
                page.navigateTo(FileUtils.getAppRoot() + "/files/");
            }
        } catch (Exception e) {

        }

    }

    public void setNavigationListener(FileExplorerActivity.NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    public void setShowRecommend(boolean showRecommend) {
        this.showRecommend = showRecommend;
    }

    public void setRecentItems(ThumbnailItem[] recentItems) {
        this.recentItems = recentItems;
    }

    @Override
    public int getCount() {
        // The count must match getEntry's layout: the fixed and recent lengths, plus one only when
        // both showRecommend and recommendVisible hold.
        int count = 0;
        if (fixedItems != null) {
            count += fixedItems.length;
        }
        if (recentItems != null) {
            count += recentItems.length;
        }
        try {
            if (showRecommend) {
                if (recommendVisible)
                    count += 1;
            }
        } catch (Exception e) {

        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Rows have no item objects here; getView and onItemClick look entries up through getEntry
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = InflaterProvider.getInflater(context).inflate(R.layout.standard_detail_list_item, null);
        }
        ImageView imageIcon = (ImageView) convertView.findViewById(R.id.icon);
        TextView textDetail = (TextView) convertView.findViewById(R.id.detail);
        TextView textLabel = (TextView) convertView.findViewById(R.id.label);

        ThumbnailItem entry = getEntry(position);
        if (entry == null) {
            return convertView;
        }

        // The recommendation row shows the recommendation's icon and, in the detail line, its
        // title. If none can be fetched, the view is returned unchanged.
        if (entry instanceof StorageRecommendItem) {
            RecommendItem recommend = ((StorageRecommendItem) entry).fetchRecommend(storageMonitor);
            if (recommend != null) {
                imageIcon.setImageBitmap(recommend.getIcon(context));
                textLabel.setVisibility(View.GONE);
                convertView.setBackgroundResource(R.drawable.func_item_bg);
                textDetail.setVisibility(View.VISIBLE);
                textDetail.setText(((StorageRecommendItem) entry).recommend.getTitle());
                return convertView;
            } else {
                return convertView;
            }
        }

        String text;
        long[] info;

        // Recent entries hide the label and show only the detail line, built from summary, with an
        // icon resource taken from sortOrder.
        if (entry.visible) {
            imageIcon.setImageDrawable(ThemeManager.getInstance().getDrawable(entry.sortOrder));
            text = entry.title;
            textLabel.setVisibility(View.GONE);
            textDetail.setVisibility(View.VISIBLE);
            String summary;
            if (entry.enabled && AppSettings.getInstance().isShowStorageUsage()) {
                // The two %s slots take formatted used and total sizes. Example: info {1000, 400,
                // 4096} gives (1000 - 400) * 4096 = 2457600 and 1000 * 4096 = 4096000, each passed
                // through SizeFormatter.formatSize.
                summary = entry.summary + " (%s/%s)";
                info = SizeFormatter.getBlockInfo(entry.title);
                summary = String.format(summary, SizeFormatter.formatSize((info[0] - info[1]) * info[2]),
                        SizeFormatter.formatSize(info[0] * info[2]));
            } else {
                summary = entry.summary;
            }
            textDetail.setText(summary);
        } else {
            // Type 2 entries use their stored thumbnail, or a fallback icon when there is none.
            // They show the title above the key, with their own padding, and return early.
            if (entry.type == 2) {
                if (entry.thumbnail != null)
                    imageIcon.setImageBitmap(entry.thumbnail);
                else
                    imageIcon.setImageDrawable(IconHelper.getIconByName(String.valueOf(262194)));
                textLabel.setText(entry.title);
                textLabel.setVisibility(View.VISIBLE);
                textLabel.setPadding(0, 0, 0, DensityUtil.dpToPx(context, 2.0F));
                convertView.setBackgroundResource(R.drawable.card_item_bg);
                textDetail.setText(entry.key);
                textDetail.setVisibility(View.VISIBLE);
                textDetail.setPadding(0, DensityUtil.dpToPx(context, 2.0F), 0, 0);
                return convertView;
            }

            // Icon choice: local files get an icon from their file object, other paths ending in
            // "/" get the storage or the folder icon, and anything else gets an icon by file type.
            if (FileUtils.isLocalFile(entry.title)) {
                FileObjectFactory f = FileObjectFactory.getInstance(context);
                imageIcon.setImageDrawable(IconHelper.getIcon(f.getFileObject(entry.title)));
            } else {
                if (entry.title.endsWith("/")) {
                    if (FileUtils.isRootStorage(entry.title)) {
                        imageIcon.setImageDrawable(IconHelper.getIconByName(FolderType.STORAGE_FOLDER.getIconKey()));
                    } else {
                        imageIcon.setImageDrawable(IconHelper.getIconByName(FolderType.FOLDER.getIconKey()));
                    }
                } else {
                    imageIcon.setImageDrawable(IconHelper.getIconByName(String.valueOf(FileTypeUtils.getFileType(entry.title))));
                }
            }

            String suffix = FileUtils.getPathSuffix(entry.title);
            // With a suffix, the label is rebuilt as scheme + ":/" + suffix; otherwise the display
            // name is used. An encoded result is decoded before display.
            if (suffix == null) {
                text = FileUtils.getDisplayName(entry.title);
            } else {
                text = FileUtils.getScheme(entry.title) + ":/" + suffix;
            }

            if (FileUtils.isEncoded(text)) {
                text = FileUtils.decodePath(text);
            }
            textLabel.setText(text);
            textLabel.setVisibility(View.VISIBLE);
            convertView.setBackgroundResource(R.drawable.card_item_bg);
            textDetail.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Fixed items are reloaded and a monitor refresh is requested before visibility is
        // recomputed, so getCount matches the new state. A failure keeps the previous
        // recommendVisible.
        loadFixedItems();
        try {
            if (storageMonitor != null) {
                storageMonitor.setRefreshRequired(true);
            }
            updateRecommendVisible();
        } catch (Exception e) {

        }
        super.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            ThumbnailItem entry = getEntry(position);
            if (entry == null) {
                return;
            }
            // A recommendation click opens the recommendation, fetches the next one and refreshes
            // the list. It then navigates with the entry's title and true, whether or not a
            // recommendation was found.
            if (entry instanceof StorageRecommendItem) {
                RecommendItem recommend = ((StorageRecommendItem) entry).fetchRecommend(storageMonitor);
                if (recommend != null) {
                    openRecommendItem(recommend);
                    storageItem.refreshRecommend(storageMonitor);
                    notifyDataSetChanged();
                }
                navigationListener.onPathSelected(entry.title, true);
                return;
            } else if (entry.visible && entry.subtitle != null && entry.extra != null) {
                AppSettings.getInstance().openSidebarItem(entry.subtitle, entry.extra, position);
            }
            navigationListener.onPathSelected(entry.title, false);
        } catch (Exception e) {
            // Any failure, including a null navigation listener, is printed and the click is
            // dropped.
            e.printStackTrace();
        }


    }

    /**
     * A row that caches one recommendation. fetchRecommend returns the cached one until
     * refreshRecommend clears it.
     */
    public static class StorageRecommendItem extends ThumbnailItem {
        private RecommendItem recommend;
        // 1000 means the usage has not been computed yet
        private int usagePercent = 1000;

        public StorageRecommendItem(StorageMonitor storageMonitor) {
            this.fetchRecommend(storageMonitor);
        }

        public RecommendItem fetchRecommend(StorageMonitor storageMonitor) {
            try {
                if (recommend != null) {
                    return recommend;
                }
                if (usagePercent == 1000) {
                    // The current storage path is moved to the front so that usage is measured
                    // there. When it is not in the list, the first listed path is used.
                    List<String> storagePaths = FileUtils.getStoragePaths();
                    String currentPath = StorageConfig.getCurrentPath();
                    if (storagePaths.remove(currentPath)) {
                        storagePaths.add(0, currentPath);
                    }
                    long[] info = SizeFormatter.getBlockInfo(storagePaths.get(0));
                    // A -1 in either figure routes to the catch below, which returns null and
                    // leaves usagePercent at 1000, so the next call tries again.
                    if (info[1] == -1 || info[0] == -1) {
                        throw new IllegalStateException("illegal storage size!");
                    }
                    // The percentage is truncated integer math; for example, info[1] = 250 and
                    // info[0] = 1000 give 25. Once set, it is reused on later calls.
                    usagePercent = (int) (info[1] * 100 / info[0]);
                }
                recommend = storageMonitor.getRecommendation(usagePercent);
                return recommend;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

        public void refreshRecommend(StorageMonitor storageMonitor) {
            // Clearing the cache first forces fetchRecommend past it. usagePercent is kept, so
            // only the monitor is asked again.
            recommend = null;
            recommend = fetchRecommend(storageMonitor);
        }
    }


}
