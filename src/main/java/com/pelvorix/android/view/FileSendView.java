package com.pelvorix.android.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.filetransfer.ApkShareActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferReceiveActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferSendActivity;
import com.pelvorix.android.pop.app.filetransfer.TransferFileSelectActivity;
import com.pelvorix.android.pop.app.log.WrapContentLinearLayoutManager;
import com.pelvorix.android.pop.esclasses.ESHorizontalScrollView;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.addressbar.AdvancedAddressBar;
import com.pelvorix.android.ui.addressbar.PathBarRenderer;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.topclassify.ClassifyEntry;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.util.WifiHelper;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.NamedFileEntry;

import app.filetask.ActivityContext;
import app.filetask.EventTracker;
import app.filetask.ExitStatistics;
import app.filetask.CategoryAdapter;
import app.filetask.RecentFilesAdapter;
import app.filetask.SectionAdapter;
import app.filetask.SendFileItem;
import app.filetask.HistoryRecord;
import app.filetask.FileHistoryManager;
import app.filetask.AddressBarHelper;
import app.filetask.SectionedAdapter;
import app.filetask.SectionedAdapter.SelectedItem;
import app.filetask.SectionedAdapter.ItemHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileSendView extends BaseDevicePage {

    /**
     * Set by the send button when Wi-Fi is connected just before it disconnects; restoreSavedWifi
     * reconnects with it and nulls it, so a second call does nothing.
     */
    public static WifiConfiguration savedWifiConfig = null;

    private RecyclerView categoryList;
    /**
     * Category id of the page being shown; 0 until a ClassifyEntry is loaded, and then it picks
     * the span count, the empty-view image and whether a history change also reloads category
     * files.
     */
    private int category;

    /**
     * Static, so it is shared by every instance; it turns true on the first selection so
     * enterSelectionMode is called only once, and only setSelectMode(false) turns it back to
     * false.
     */
    public static boolean selectionActive;

    private GridLayoutManager gridLayoutManager;
    private RecentFilesAdapter historyAdapter;
    private SectionAdapter sectionAdapter;
    private RecyclerView historyList;
    private View historyContainer;
    private View emptyContainer;
    private LinearLayout emptyHint;
    private TextView noEsLink;
    private LinearLayout loadingLayout;
    private LinearLayout scrollTopButton;

    private Button sendButton;
    private Button receiveButton;

    /**
     * Written by the loadHistorySections thread and read on the UI thread; the LinkedHashMap keeps
     * sections in the order the grouped records were iterated.
     */
    private Map<HistorySection, List<SendFileItem>> sectionFiles;
    private CategoryAdapter categoryAdapter;
    private AdvancedAddressBar addressBar;
    /**
     * Written by the loadCategoryFiles thread before it posts UPDATE_CATEGORY, and cleared of
     * selection flags by setSelectMode(false).
     */
    private List<SendFileItem> scannedFiles;

    private Handler uiHandler;

    /**
     * Kept in step with selectedItems: entries go to the selection bar and getSelectedItems, while
     * the SelectedItem positions are used by removeSelectedItems on the history view.
     */
    private List<FsEntry> selectedFiles;
    private List<SelectedItem> selectedItems;

    private SelectionListener selectionListener;

    public FileSendView(final Activity activity,
                        final ActivityContext activityContext, Callback handler) {
        super(activity, activityContext, handler);
    }

    /**
     * One-shot request consumed by onResume, which resets it and scrolls the history list to
     * position 1.
     */
    public boolean pendingScroll;

    private void showHistoryContainer() {
        historyContainer.setVisibility(View.VISIBLE);
        emptyContainer.setVisibility(View.GONE);
    }

    private void showEmptyContainer() {
        historyContainer.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.file_send_page;
    }

    /**
     * True only on a category page; false before any path is loaded and at the root, which is how
     * removeSelectedItems and onOrientationChanged tell the two views apart.
     */
    private boolean hasValidPath() {
        return currentPath != null && !PathUtils.isFileSendRoot(currentPath);
    }

    /**
     * Tablets keep 4 columns for categories 1 and 5; phones derive columns from physical width.
     * Category 2 sizes items to fill the width, e.g. 1080x2340 in landscape gives (int)(4 *
     * 2340/1080) = 8 columns of 2340/8 = 292 px, and in portrait 4 columns of 270 px. Categories 3
     * and 4 use a single-column list; other values leave the span unchanged.
     */
    private void updateSpanCount(int category) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        boolean isTablet = DeviceUtils.isTablet(activity);
        boolean isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        switch (category) {
            case 1:
            case 5:
                int spanCount = 4;
                if (!isTablet) {
                    // screen width in millimetres
                    float screenWidth = (float) dm.widthPixels / dm.densityDpi * 25.4f;

                    // Portrait phones use 3 columns below 50 mm, 5 above 60 mm and 4 in between;
                    // e.g. 1080 px at 420 dpi is about 65.3 mm, so 5.
                    if (isPortrait) {
                        if (screenWidth < 50) {
                            spanCount = 3;
                        } else if (screenWidth > 60) {
                            spanCount = 5;
                        }
                    } else {
                        // About one column per 13 mm, rounded by adding 0.5 before truncation:
                        // 141.5 mm gives 11, then 9 in the non-compact theme or 10 in the compact
                        // one.
                        spanCount = (int) (screenWidth / 13f + 0.5f);
                        if (!ThemeManager.getInstance().isCompact()) {
                            spanCount -= 2;

                        } else {
                            spanCount -= 1;
                        }
                    }
                }
                gridLayoutManager.setSpanCount(spanCount);
                break;
            case 2:
                int[] screenSize = DeviceUtils.getScreenSize(activity);
                int min = Math.min(screenSize[0], screenSize[1]);
                int max = Math.max(screenSize[0], screenSize[1]);
                int columnInLandscape = 4;
                int columnWidth = 0;
                if (isPortrait || isTablet) {
                    columnWidth = min / 4;
                    columnInLandscape = 4;
                } else {
                    columnInLandscape = (int) ((double) columnInLandscape * ((double) max / min));
                    columnWidth = max / columnInLandscape;
                }
                if (categoryAdapter != null) {
                    categoryAdapter.setItemWidth(columnWidth);
                }
                gridLayoutManager.setSpanCount(columnInLandscape);
                break;
            case 3:
            case 4:
                gridLayoutManager.setSpanCount(1);
                break;
            default:
                break;
        }
    }

    private long getLastAccessTime(int category) {
        // A stored value of -1 means no access time was recorded for the category, so a window
        // going back 72 hours from now is used instead.
        long lastAccessTime = AppSettings.getInstance().getLastAccessTime(category);
        if (lastAccessTime == -1) {
            lastAccessTime = new Date().getTime() - 72 * 60 * 60 * 1000; // 3
            // days
        }
        return lastAccessTime;
    }

    /**
     * Runs on a new thread; records whose path no longer exists are dropped, and each kept item
     * gets the shared selectionListener so ticking it updates this page's selection.
     */
    private void loadCategoryFiles(final int categoryId) {
        new Thread() {
            @Override
            public void run() {
                List<HistoryRecord> categoryFiles = FileHistoryManager.getInstance()
                        .getRecordsByCategory(categoryId);
                List<SendFileItem> scanFiles = new ArrayList<>();
                for (HistoryRecord record : categoryFiles) {
                    File file = new File(record.path);
                    if (file.exists()) {
                        SendFileItem item = new SendFileItem(file);
                        if (file.isDirectory()) {
                            item.directory = true;
                            // listFiles returns null for an unreadable directory, in which case
                            // childCount keeps its default.
                            if (file.listFiles() != null) {
                                item.childCount = file.listFiles().length;
                            }
                        }
                        item.time = record.time;
                        item.deviceName = record.deviceName;
                        item.direction = record.direction;
                        item.selectionListener = selectionListener;
                        scanFiles.add(item);
                    }
                }
                Message message = new Message();
                message.what = UPDATE_CATEGORY;
                // The field is assigned before the message is sent, so the handler reads this list
                // when it runs.
                scannedFiles = scanFiles;
                uiHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Static, so it can be called without a page instance once the transfer no longer needs Wi-Fi
     * to be off.
     */
    public static void restoreSavedWifi() {
        if (savedWifiConfig != null) {
            WifiHelper.connect(savedWifiConfig, true);
            savedWifiConfig = null;
        }
    }

    private void startFileTransferIfNeeded() {
        // Opens the send activity only while the transfer-guide flag is still unset.
        if (!AppSettings.getInstance().isTransferGuideShown()) {
            FileTransferSendActivity.start(getActivity(), false, null);
        }
    }

    /**
     * Unlike loadCategoryFiles, this keeps items whose files may no longer exist and skips only
     * null records or null paths. The category counts are also computed on this thread and sent as
     * the message object.
     */
    private void loadHistorySections() {
        new Thread() {
            public void run() {
                Map<HistorySection, List<SendFileItem>> sections = new LinkedHashMap<>();
                Map<String, List<HistoryRecord>> records = FileHistoryManager
                        .getInstance().getGroupedRecords();
                if (records != null) {
                    // The loop's update clause sets first to false after each pass, so only the
                    // first section is marked.
                    boolean first = true;
                    for (Iterator<String> it = records.keySet().iterator(); it
                            .hasNext(); first = false) {

                        String key = it.next();
                        List<HistoryRecord> record = records.get(key);
                        HistorySection section = new HistorySection();
                        section.count = record != null ? record.size() : 0;
                        // The label is the key's text before its first underscore, e.g. "Today_1"
                        // gives "Today", so keys are expected to contain one.
                        section.label = key.substring(0, key.indexOf("_"));
                        if (first) {
                            section.first = true;
                        }

                        List<SendFileItem> fileList = new ArrayList<>();

                        if (record != null) {
                            for (HistoryRecord fileRecord : record) {
                                if (fileRecord != null && fileRecord.path != null) {
                                    File file = new File(fileRecord.path);
                                    SendFileItem item = new SendFileItem(file);
                                    if (file.isDirectory()) {
                                        item.directory = true;
                                        if (file.listFiles() != null) {
                                            item.childCount = file.listFiles().length;
                                        }
                                    }
                                    item.time = fileRecord.time;
                                    item.deviceName = fileRecord.deviceName;
                                    item.direction = fileRecord.direction;

                                    item.selectionListener = selectionListener;
                                    fileList.add(item);
                                }
                            }
                        }

                        sections.put(section, fileList);
                    }
                }

                Map<Integer, Integer> categoryCounts = queryCategoryCounts();
                sectionFiles = sections;
                Message message = new Message();
                message.what = UPDATE_HISTORY;
                message.obj = categoryCounts;
                uiHandler.sendMessage(message);

            }

        }.start();
    }

    /**
     * Maps each of the categories 1 to 5 to its last access time and lets FileHistoryManager count
     * per category; the result ends up in the history adapter through UPDATE_HISTORY.
     */
    private Map<Integer, Integer> queryCategoryCounts() {

        Map<Integer, Long> categorySets = new HashMap<>();

        categorySets.put(1, getLastAccessTime(1));
        categorySets.put(2, getLastAccessTime(2));
        categorySets.put(3, getLastAccessTime(3));
        categorySets.put(4, getLastAccessTime(4));
        categorySets.put(5, getLastAccessTime(5));

        return FileHistoryManager.getInstance().countNewFiles(categorySets);

    }

    /**
     * Message codes that let uiHandler tell which background load has finished.
     */
    private static final int UPDATE_HISTORY = 2;
    private static final int UPDATE_CATEGORY = 3;

    @Override
    protected void initViews() {

        // Created in initViews, so it handles messages on that thread's looper; the loader threads
        // never touch views themselves and only post here.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == UPDATE_HISTORY) {
                    if (sectionFiles != null) {
                        // An empty result hides the scroll-to-top button; otherwise the list
                        // replaces the empty hint.
                        if (sectionFiles.isEmpty()) {
                            scrollTopButton.setVisibility(View.GONE);
                        } else {
                            emptyHint.setVisibility(View.GONE);
                            historyList.setVisibility(View.VISIBLE);
                        }

                        if (msg.obj != null) {
                            Map<Integer, Integer> categoryCounts = (Map<Integer, Integer>) msg.obj;
                            historyAdapter.setCategoryCounts(categoryCounts);
                        }

                        SparseBooleanArray expansions = new SparseBooleanArray(sectionFiles.size());
                        // Only the first section starts expanded; all others are collapsed.
                        expansions.put(0, true);
                        sectionAdapter.setData(sectionFiles, expansions);
                        historyAdapter.notifyDataSetChanged();
                    }
                    // The loading indicator is hidden even when no sections were produced.
                    loadingLayout.setVisibility(View.GONE);
                } else if (msg.what == UPDATE_CATEGORY) {
                    // goUp nulls categoryAdapter, so a scan that finishes after leaving the
                    // category is dropped.
                    if (scannedFiles != null && categoryAdapter != null) {
                        categoryAdapter.setItems(scannedFiles);
                    }
                }
            }
        };

        selectedFiles = new ArrayList<>();
        selectedItems = new ArrayList<>();
        selectionActive = false;

        // Adds or removes the entry and its SelectedItem together; removing one that is absent has
        // no effect. Selection mode is entered on the first selection but is not left when the
        // count returns to zero, and the host activity must be a FileExplorerActivity for the
        // casts to succeed.
        selectionListener = new SelectionListener() {
            @Override
            public void onSelectionChanged(FsEntry itemEntry, boolean selected, SelectedItem item) {
                if (selected) {
                    selectedFiles.add(itemEntry);
                    selectedItems.add(item);
                } else {
                    selectedFiles.remove(itemEntry);
                    selectedItems.remove(item);
                }

                if (selectedFiles.size() > 0 && !selectionActive) {
                    selectionActive = true;
                    ((FileExplorerActivity) activity).enterSelectionMode();
                }

                ((FileExplorerActivity) activity).selectionBar.setSelectedFiles(new ArrayList<>(selectedFiles));
            }
        };

        // Each history change is posted through StringUtils, then reloads the sections and, on a
        // category page that still has an adapter, that category's files.
        FileHistoryManager.getInstance().setListener(new FileHistoryManager.FileHistoryListener() {
            @Override
            public void onHistoryChanged() {
                StringUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        loadHistorySections();
                        if (category != 0) {
                            if (categoryAdapter != null) {
                                loadCategoryFiles(category);
                            }
                        }
                    }
                });

            }
        });

        loadingLayout = (LinearLayout) findView(R.id.category_loading_layout);

        scrollTopButton = (LinearLayout) findView(R.id.scroll_top);
        scrollTopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                historyList.scrollToPosition(0);
            }
        });
        emptyHint = (LinearLayout) findView(R.id.empty_hint);
        historyList = (RecyclerView) findView(R.id.list_recents);

        // sectionAdapter is wrapped by historyAdapter, so refreshes go through historyAdapter,
        // while item clicks and expand events come from sectionAdapter.
        historyAdapter = new RecentFilesAdapter(activity);
        sectionAdapter = new SectionAdapter(activity, null);
        sectionAdapter.setSelectable(false);
        historyAdapter.setInnerAdapter(sectionAdapter);

        historyList.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        historyList.setNestedScrollingEnabled(false);
        historyList.setAdapter(historyAdapter);

        historyList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView,
                                             int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) historyList
                        .getLayoutManager();
                // The button is shown whenever the first visible row is past position 0 and hidden
                // at the top.
                if (manager.findFirstVisibleItemPosition() > 0) {
                    scrollTopButton.setVisibility(View.VISIBLE);
                } else {
                    scrollTopButton.setVisibility(View.GONE);
                }
            }
        });

        sectionAdapter.setOnItemClickListener(new SectionedAdapter.ItemClickListener<HistorySection, SendFileItem>() {

            @Override
            public void onItemClick(int section,
                                    SelectedItem selectedItem,
                                    SendFileItem item) {
                // Clicks work only while a FileExplorerActivity instance exists. A missing file
                // shows a message and stops, but a FileSystemException from the check is printed
                // and the item is still opened: directories as a path, files by name and path.
                EventTracker.getInstance().logEvent("sender", "history", true);

                if (FileExplorerActivity.getInstance() != null) {
                    try {
                        if (!item.exists()) {
                            ToastHelper.showMessageIdIn(activity, R.string.filesend_file_missing, Toast.LENGTH_SHORT);
                            return;
                        }
                    } catch (FileSystemException e) {
                        e.printStackTrace();
                    }
                    String path = item.getAbsolutePath();
                    if (item.getFileType().isDirectory()) {
                        FileExplorerActivity.getInstance().openPath(path);
                    } else {
                        FileExplorerActivity.getInstance().openFile(item.getName(),
                                path);
                    }
                }

            }

            @Override
            public void onSectionClick(int section, ItemHolder holder, HistorySection section1) {
            }
        });

        // Expanding or collapsing changes how many rows the wrapped adapter exposes, so the outer
        // adapter is refreshed in full.
        sectionAdapter.setOnItemChangeListener(new SectionedAdapter.ItemChangeListener() {

            @Override
            public void onExpanded(int position) {
                historyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCollapsed(int position) {
                historyAdapter.notifyDataSetChanged();
            }
        });

        sendButton = (Button) findView(R.id.start_send);
        receiveButton = (Button) findView(R.id.start_receive);
        noEsLink = (TextView) findView(R.id.no_es_link);

        noEsLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noEsLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().logEvent("sender", "noES", true);

                Intent intent = new Intent(activity, ApkShareActivity.class);
                activity.startActivity(intent);
            }
        });

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.getInstance().logEvent("sender", "send", true);

                // Wi-Fi is turned off before choosing files to send, and the current configuration
                // is kept so restoreSavedWifi can reconnect later.
                if (WifiHelper.isConnected()) {
                    savedWifiConfig = WifiHelper.getCurrentConfiguration();
                    WifiHelper.disconnect();
                }

                Intent intent = new Intent(activity,
                        TransferFileSelectActivity.class);

                activity.startActivity(intent);
            }
        });

        receiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.getInstance().logEvent("sender", "receive", true);

                Intent intent = new Intent(activity,
                        FileTransferReceiveActivity.class);
                activity.startActivity(intent);
            }
        });

        historyContainer = findView(R.id.simple_file_history_container);
        emptyContainer = findView(R.id.empty_file_container);

        categoryList = (RecyclerView) findView(R.id.category_list);

        // The same manager is stored in the base class field and here, so updateSpanCount changes
        // the grid that categoryList uses.
        gridLayoutManager = layoutManager = createLayoutManager();

        categoryList.setLayoutManager(gridLayoutManager);

        addressBar = (AdvancedAddressBar) findView(R.id.search_address_bar);

        initEmptyView();

        // Called last in initViews, after all views and listeners are set up.
        startFileTransferIfNeeded();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Spans are recomputed only on a category page, because the history list is not a grid.
        if (hasValidPath()) {
            updateSpanCount(category);
        }

    }

    @Override
    protected void initEmptyView() {
        emptyView = findView(android.R.id.empty);
        emptyImage = (ImageView) findView(R.id.toggle_menu_image);

    }

    @Override
    protected void showEmptyView() {
        if (emptyView != null && emptyImage != null) {
            emptyView.setVisibility(View.VISIBLE);
            int id = R.drawable.filesend_empty_default;
            switch (category) {
                case 1:
                    id = R.drawable.filesend_empty_apps;
                    break;

                case 2:
                    id = R.drawable.filesend_empty_pictures;
                    break;

                case 3:
                    id = R.drawable.filesend_empty_music;
                    break;

                case 4:
                    id = R.drawable.filesend_empty_videos;
                    break;

            }
            emptyImage.setImageResource(id);
        }
    }

    /**
     * At the root, with no transfer history, the hint is shown and no load starts; otherwise
     * sections load in the background and the loading indicator is shown only when the device
     * check asks for it. A ClassifyEntry gets a new adapter on each load. Any other entry only
     * updates currentPath.
     */
    @Override
    protected void loadFromParams(FsEntry entry, TypedMap map) {
        hideEmptyView();
        FileExplorerActivity.getInstance().updateToolbar();
        currentPath = entry.getPath();
        if (PathUtils.isFileSendRoot(entry.getPath())) {
            showHistoryContainer();
            if (!AppState.getInstance().hasTransferHistory()) {
                historyList.setVisibility(View.GONE);
                emptyHint.setVisibility(View.VISIBLE);
                scrollTopButton.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                return;
            }
            emptyHint.setVisibility(View.GONE);
            loadHistorySections();
            if (DeviceUtils.shouldShowLoadingHint(activity)) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        } else if (entry instanceof ClassifyEntry) {
            showEmptyContainer();
            ClassifyEntry classifyEntry = (ClassifyEntry) entry;
            category = classifyEntry.getCategory();
            categoryAdapter = new CategoryAdapter(activity);
            categoryList.setAdapter(categoryAdapter);
            // Only onChanged is overridden, so the empty view follows full data-set notifications,
            // not item-range ones.
            categoryAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    // show the empty view when the category has no files
                    if (categoryAdapter.getItemCount() == 0) {
                        showEmptyView();
                        return;
                    }
                    hideEmptyView();
                }
            });
            categoryAdapter.setCategory(classifyEntry.getCategory());
            // Run after the new adapter is assigned, so category 2's item width reaches it.
            updateSpanCount(category);
            loadCategoryFiles(classifyEntry.getCategory());
            updateAddressBar(entry.getPath());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration cfg) {
        super.onConfigurationChanged(cfg);
        // Refreshing both adapters lets items pick up the new configuration; categoryAdapter is
        // null whenever no category page is shown.
        historyAdapter.notifyDataSetChanged();
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the history manager whose listener was set in initViews, then reports the
        // sender exit.
        FileHistoryManager.getInstance().release();

        ExitStatistics.reportSenderExit(activity);
    }

    @Override
    protected void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Used as a key in sectionFiles without equals or hashCode overrides, so keys are matched by
     * identity; count is reduced in removeSelectedItems and first marks the first group.
     */
    public class HistorySection {
        public String label;
        public int count;
        public boolean first;
    }

    @Override
    public FsEntry getRootEntry() {
        // Built lazily and then reused on every later call.
        if (rootEntry == null) {
            rootEntry = new NamedFileEntry("filesend://");
        }
        return rootEntry;
    }

    @Override
    public String getRootPath() {
        return "filesend://";
    }

    /**
     * AddressBarHelper fills segmentPaths and segmentLabels in parallel, one entry per segment.
     * The scroll is posted so that it runs after layout, which leaves the rightmost segment in
     * view.
     */
    public void updateAddressBar(String path) {
        PathBarRenderer.Style style = new PathBarRenderer.Style();
        style.normalBackground = activity.getResources().getDrawable(R.color.path_bar_background);
        style.selectedBackground = activity.getResources().getDrawable(
                R.drawable.path_bar_selected);
        style.textColorRes = R.color.path_bar_text;
        style.showSeparators = false;
        style.padding = 0;
        style.separator = activity.getResources().getDrawable(R.drawable.path_bar_separator);
        addressBar.setDrawableRes(style);
        addressBar.setIsBroadMode(true);
        final ArrayList<String> segmentPaths = new ArrayList<>();
        final ArrayList<String> segmentLabels = new ArrayList<>();
        // segmentPaths receives the path to browse for each segment, and segmentLabels receives the
        // text shown for it.
        AddressBarHelper.buildPaths(activity, this, path, segmentPaths, segmentLabels);
        final ESHorizontalScrollView scrollView = (ESHorizontalScrollView) findView(R.id.scrollView);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });

        addressBar
                .setOnAddressBarClickListener(new AdvancedAddressBar.OnAddressBarClickListener() {
                    @Override
                    public void onAddressBarClick(View v, int i, int j) {
                        // Navigation happens only when i < j - 1: with i = 0 and j = 3 it goes to
                        // segmentPaths[0], while i = 2 and j = 3 does nothing.
                        if (i < j - 1) {
                            navigateTo(segmentPaths.get(i));
                        }
                    }
                });
        final String[] labels = segmentLabels.toArray(new String[segmentLabels.size()]);
        addressBar.setDisplayPaths(labels);
    }

    @Override
    public void refresh(boolean force) {
    }

    /**
     * At the root, null is returned. On a category page the adapter is cleared and dropped, so a
     * late UPDATE_CATEGORY is ignored, and then the page navigates to the root. With no current
     * path the base class decides.
     */
    @Override
    public FsEntry goUp() {

        if (currentPath != null) {
            if (PathUtils.isFileSendRoot(currentPath)) {
                return null;
            } else {
                categoryAdapter.setItems(null);
                categoryAdapter = null;
                navigateTo("filesend://");
                return new NamedFileEntry("filesend://");
            }
        }

        return super.goUp();
    }

    @Override
    public FsEntry getCurrentEntry() {
        return super.getCurrentEntry();
    }

    @Override
    public void onHide() {
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {

    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void refresh() {

        historyAdapter.notifyDataSetChanged();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before checking the adapter, so an empty list discards the request
        // instead of retrying it.
        if (pendingScroll) {
            pendingScroll = false;
            if (sectionAdapter != null && sectionAdapter.getItemCount() > 0) {
                historyList.smoothScrollToPosition(1);
            }
        }
    }

    /**
     * Returns a copy, so callers cannot change the page's selection list.
     */
    @Override
    public List<FsEntry> getSelectedItems() {
        return new ArrayList<>(selectedFiles);
    }

    /**
     * Leaving selection mode clears the selected flag on every history and scanned item and
     * empties both selection lists. Both adapters are refreshed in either mode so that check boxes
     * redraw.
     */
    @Override
    public void setSelectMode(boolean selectionMode) {
        super.setSelectMode(selectionMode);
        if (!selectionMode) {
            selectionActive = false;
            if (sectionFiles != null && sectionFiles.size() > 0) {
                List<SendFileItem> files;
                for (Iterator<List<SendFileItem>> it = sectionFiles.values().iterator(); it
                        .hasNext(); ) {
                    files = it.next();
                    if (files != null && files.size() > 0) {
                        for (Iterator<SendFileItem> i = files.iterator(); i
                                .hasNext(); ) {
                            SendFileItem file = i.next();
                            file.selected = false;
                        }
                    }
                }
            }
            selectedFiles.clear();
            selectedItems.clear();
            if (scannedFiles != null) {
                for (Iterator<SendFileItem> i = scannedFiles.iterator(); i
                        .hasNext(); ) {
                    SendFileItem file = i.next();
                    file.selected = false;
                }
            }

        }

        historyAdapter.notifyDataSetChanged();

        if (categoryAdapter != null)

        {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    public void showHistoryList() {
        emptyHint.setVisibility(View.GONE);
        historyList.setVisibility(View.VISIBLE);
    }

    /**
     * On a category page each selected entry is removed from the category adapter. At the root
     * each SelectedItem is removed from the section adapter and its section's count is reduced,
     * and neither selection list is cleared here.
     */
    public void removeSelectedItems() {
        if (hasValidPath()) {
            if (selectedFiles != null) {
                for (FsEntry item : selectedFiles) {
                    categoryAdapter.removeItem(item);
                }
            }
        } else {
            if (selectedItems != null) {

                // Items are assumed to be grouped by section: for items in sections A, A, B, the
                // header for A is refreshed when B is reached, and B's header is refreshed once
                // itemCount reaches 3.
                ItemHolder lastHolder = null;
                int itemCount = 0;
                for (SelectedItem item : selectedItems) {
                    sectionAdapter.removeItem(item);
                    Object section = sectionAdapter
                            .getSectionAt(item.section.position);
                    if (section != null && section instanceof HistorySection) {
                        ((HistorySection) section).count--;
                    }

                    if (lastHolder == null) {
                        lastHolder = item.section;
                    }

                    // refresh a section header once all its removed items are processed
                    ++itemCount;
                    if (lastHolder != item.section) {
                        sectionAdapter.notifyItemChanged(lastHolder.position);
                        lastHolder = item.section;
                    }

                    if (itemCount == selectedItems.size()) {
                        sectionAdapter.notifyItemChanged(item.section.position);
                    }
                }
            }
        }
    }

    /**
     * Implemented once in initViews and handed to every SendFileItem, which reports each check or
     * uncheck together with its adapter position.
     */
    public interface SelectionListener {
        public void onSelectionChanged(FsEntry itemEntry, boolean selected, SelectedItem item);
    }
}
