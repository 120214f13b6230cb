package com.pelvorix.android.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.biz.cards.cardfactory.CmsCardAdapter;
import com.pelvorix.android.biz.cards.cardfactory.CmsCardChangeListener;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.PopPreferenceActivity;
import com.pelvorix.android.pop.app.log.LogApkLoader;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;
import com.pelvorix.android.pop.app.log.LogController;
import com.pelvorix.android.pop.app.log.LogSetting;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.fastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.pelvorix.android.ui.floatingwindows.FloatWindowManager;
import com.pelvorix.android.ui.navigation.NaviPanel;
import com.pelvorix.android.ui.preference.TabletSettingsActivity;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.widget.ApkNewFileDialog;
import com.pelvorix.android.widget.ApkSelectDialog;
import com.pelvorix.android.widget.FileTypeDialog;
import com.pelvorix.android.widget.NewFileReminderDialog;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.NamedFileEntry;

import app.filetask.ActivityContext;
import app.filetask.ExitStatistics;
import app.filetask.LogSummaryNotification;
import app.filetask.NewFileNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LogPageView extends BaseDevicePage {
    private LogController logController;
    private NewFileReminderDialog newFileTypeDialog;
    /**
     * Set by a file-type selection and consumed when the reminder dialog appears; resetFilters and
     * onResetState clear it too, so a reminder only follows a fresh selection.
     */
    private boolean pendingFileTypeReminder;
    private FileTypeDialog fileTypeDialog;
    private ApkSelectDialog apkDialog;
    private ApkNewFileDialog newApkDialog;
    /**
     * Same life cycle as pendingFileTypeReminder, but for the installed-app selection and its
     * reminder dialog.
     */
    private boolean pendingApkReminder;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private View tipBar;
    private TextView tipText;
    private TextView actionText;
    private Button dismissButton;
    /**
     * Handed to FileTypeDialog on every open and replaced by the list the dialog returns, so the
     * next open starts from the last selection; the reminder dialog also reads it.
     */
    private List<LogChooseFileTypeItem> fileTypeItems;
    /**
     * Replaced by what ApkSelectDialog returns; onLoadFinished uses its emptiness to decide
     * whether the app reminder may run.
     */
    private ArrayList<LogChooseFileTypeItem> apkItems;
    private ArrayList<LogChooseFileTypeItem> apkOtherItems;
    /**
     * Passed to ApkSelectDialog; true from the first app selection until resetFilters.
     */
    private boolean apkFilterSet;
    /**
     * The "input" extra of the last launch. It picks the statistics event, the tip text and
     * counter, and the settings screen; it stays null until extras arrive and is "" when they lack
     * "input".
     */
    private String sourceType = null;
    // 下拉刷新
    private SwipeRefreshLayout refreshLayout;
    private TextView refreshHintText;
    private LinearLayout fileTypeFilterButton;
    private LinearLayout apkFilterButton;
    private ImageView fileTypeArrow;
    private ImageView apkArrow;
    /**
     * Last non-empty label chosen in the file-type dialog; initFilterViews shows it instead of the
     * default text when set.
     */
    private String fileTypeLabel;
    private String apkLabel;
    private TextView fileTypeValue;
    private TextView apkValue;
    /**
     * Map handed to the controller as the file-type filter; a non-empty map after a load is what
     * lets the file-type reminder run.
     */
    private HashMap<Integer, Integer> fileTypeCounts = new HashMap<>();
    private LinearLayout emptyLayout;

    /**
     * Seeds the file-type choices and empty app lists so the dialogs have data before any
     * selection; resetFilters rebuilds the same starting state.
     */
    public LogPageView(Activity context, ActivityContext wrapper, Callback callback) {
        super(context, wrapper, callback);
        fileTypeItems = LogApkLoader.loadFileTypeItems(context);
        apkItems = new ArrayList<LogChooseFileTypeItem>();
        apkOtherItems = new ArrayList<LogChooseFileTypeItem>();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_log_tablet;
    }

    // The log is a list of its own, with no grid to switch.
    @Override
    public void setViewMode(int mode) {
    }

    @Override
    public void onPageChanged(int position) {

    }

    /**
     * Dialogs are created only when first opened, hence the null checks; each open one refits
     * itself to the new screen size after rotation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (fileTypeDialog != null) {
            fileTypeDialog.adjustHeight();
        }
        if (newFileTypeDialog != null) {
            newFileTypeDialog.adjustHeight();
        }

        if (apkDialog != null) {
            apkDialog.resizeWindow();
        }
        if (newApkDialog != null) {
            newApkDialog.resizeWindow();
        }
    }

    /**
     * With null extras, showAd and showSetting stay false, sourceType keeps its earlier value, and
     * neither the scroll nor the filter reset happens. The ad setup, tip bar and load still run.
     */
    @Override
    protected void loadFromParams(FsEntry entry, TypedMap extra) {
        boolean showAd = false;
        boolean showSetting = false;
        if (extra != null) {
            showAd = extra.getBoolean("showAd");
            showSetting = extra.getBoolean("showSetting");
            // Defaulting to "" lets a launch without "input" fall into the generic branches of
            // updateTipVisibility.
            sourceType = extra.getString("input", "");
            if (FloatWindowManager.floatViewInput.equals(sourceType)) {
                AppLog.e("myUpload", "logger_page_show input from float ");
                //log page show with input as param
                StatisticsManager.getInstance().reportEvent("newfile_logger_page_show", "newfile_logger_page_show");
            } else if (NewFileNotification.INPUT_TYPE.equals(sourceType)) {
                StatisticsManager.getInstance().reportEvent("newfilenoti_logger_page_show", "newfilenoti_logger_page_show");
            } else if ("sd_notification".equals(sourceType)) {
                StatisticsManager.getInstance().reportEvent("sdnoti_log_click", "click");
            } else if ("screen_saver_log_notification".equals(sourceType)) {
                StatisticsManager.getInstance().reportEvent("screen_saver_to_logger", "click");
            } else if (LogSummaryNotification.INPUT_APP_SUMMARY.equals(sourceType)) {
                StatisticsManager.getInstance().reportEvent("logger_appsum_show", "show");
            } else if (LogSummaryNotification.INPUT_SPACE_SUMMARY.equals(sourceType)) {
                StatisticsManager.getInstance().reportEvent("logger_spacesum_show", "show");
            } else if (LogSetting.INPUT_TYPE.equals(sourceType)) {
                StatisticsManager.getInstance().reportEvent("logger_app_ps_show", "show");
            }

            // Each launch with extras starts at the top with no filters, so a filter chosen in an
            // earlier visit does not hide the entries the new source points to.
            recyclerView.scrollToPosition(0);
            resetFilters();
        }


        logController.initAd("lib_log", showAd);

        // Runs before the load, so the tip bar state does not wait for the data.
        updateTipVisibility(showSetting);
        logController.load(true);
    }

    /**
     * Puts the labels, flags, collections and controller back to their constructed state. Fresh
     * objects are created instead of clearing the old ones, and the same new empty map goes to the
     * controller, so fileTypeCounts and the controller's filter stay in step.
     */
    public void resetFilters() {
        fileTypeValue.setText(context.getString(R.string.quick_access_filetype));
        apkValue.setText(context.getString(R.string.log_installed_app));
        apkFilterSet = false;
        pendingApkReminder = false;
        pendingFileTypeReminder = false;

        fileTypeCounts = new HashMap<Integer, Integer>();
        fileTypeItems = LogApkLoader.loadFileTypeItems(context);
        apkItems = new ArrayList<LogChooseFileTypeItem>();
        apkOtherItems = new ArrayList<LogChooseFileTypeItem>();

        // The cast fixes the parameter type the null is passed as; null stands for no app filter
        // here.
        logController.setPackageFilter((ArrayList<String>) null);
        logController.setFileTypeFilter(fileTypeCounts);
        logController.setFilterMode(0);
    }

    @Override
    public void onPathChanged(String newPath) {
        super.onPathChanged(newPath);
    }

    /**
     * Only the change to visible is forwarded, so the controller can refresh when the page comes
     * back.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            logController.onShow();
        }
    }

    /**
     * Built lazily once and reused; the path matches getPath.
     */
    @Override
    public FsEntry getRootEntry() {
        if (rootEntry == null) {
            rootEntry = new NamedFileEntry("log://");
        }
        return rootEntry;
    }

    @Override
    public void setLoadEnabled(boolean enabled) {
        logController.load(enabled);
    }


    @Override
    public String getPath() {
        return "log://";
    }

    /**
     * Treats a null list from the controller as zero entries.
     */
    @Override
    public int getDataSize() {
        return getData() != null ? getData().size() : 0;
    }

    /**
     * Only redraws what the adapter already holds; no new read from the log happens here, unlike
     * refresh(boolean).
     */
    @Override
    public void refresh() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    // Reading the page again reads the log again: log:// is no folder to list.
    @Override
    public void refresh(boolean reload) {
        // The reload argument is ignored, so every call reads the log again.
        logController.load(true);
    }

    @Override
    public List<FsEntry> getData() {

        // Returns the controller's own list; getCurrentFiles returns a copy instead.
        return logController.getFiles();
    }


    /**
     * Order matters: initLogController needs recyclerView, and the pull-to-refresh listener and
     * filter views come after it because they call logController.
     */
    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        emptyText = (TextView) findView(R.id.no_log_text);
        emptyLayout = (LinearLayout) findView(R.id.empty);


        fastScroller = (VerticalRecyclerViewFastScroller) findView(R.id.fastscroller);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_refresh);
        refreshHintText = (TextView) findView(R.id.refresh_hint);


        if (fastScroller != null) {
            fastScroller.setRecyclerView(recyclerView);
            // Before Ice Cream Sandwich the fast scroller is hidden and the built-in scroll bar is
            // used. Later, the fast scroller follows list scrolling, starts invisible and replaces
            // the built-in bar, so only one indicator shows.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                fastScroller.setVisibility(View.GONE);
                recyclerView.setVerticalScrollBarEnabled(true);
            } else {
                recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
                fastScroller.setVisibility(View.INVISIBLE);
                recyclerView.setVerticalScrollBarEnabled(false);
            }
        }


        //tip bar
        tipBar = findView(R.id.bottom_layout);
        tipText = (TextView) findView(R.id.tip_text);
        actionText = (TextView) findView(R.id.action_text);

        actionText.setBackgroundResource(R.drawable.round_rect);

        dismissButton = (Button) findView(R.id.tip_first_close);
        actionText.setText(R.string.log_tip_text);
        // Records the click on the counter that matches the source (float window versus everything
        // else), so updateTipVisibility stops offering the tip, then opens the matching settings.
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (FloatWindowManager.floatViewInput.equals(sourceType)) {
                    AppState.getInstance().setFloatTipClicked();
                } else {
                    AppState.getInstance().setNotificationTipClicked();
                }
                tipBar.setVisibility(View.GONE);

                openSettingsForSource();

            }
        });
        // Same bookkeeping as the action link but only hides the bar, opening nothing.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (FloatWindowManager.floatViewInput.equals(sourceType)) {
                    AppState.getInstance().setFloatTipClicked();
                } else {
                    AppState.getInstance().setNotificationTipClicked();
                }
                tipBar.setVisibility(View.GONE);
            }
        });

        initLogController();

        refreshLayout.setColorSchemeColors(new int[]{context.getResources().getColor(R.color.material_color_blue_500)});
        // Clears paging and forces a reload before loading; the spinner is stopped in
        // onLoadFinished, not here.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                logController.resetPage();
                logController.setReload(true);
                logController.load(true);
            }
        });

        initFilterViews();
    }

    /**
     * Arrows sit at 180 degrees while a dialog is closed and turn to 0 while it is open; the
     * dismiss listeners turn them back.
     */
    private void initFilterViews() {
        fileTypeFilterButton = (LinearLayout) findView(R.id.file_type_filter_button);
        apkFilterButton = (LinearLayout) findView(R.id.apk_filter_button);
        fileTypeArrow = (ImageView) findView(R.id.file_type_arrow);
        apkArrow = (ImageView) findView(R.id.apk_arrow);

        fileTypeArrow.setRotation(180);
        apkArrow.setRotation(180);

        fileTypeFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().reportEvent("filetype_select_button_click", "click");
                openFileTypeFilter();
            }
        });
        apkFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsManager.getInstance().reportEvent("apk_select_button_click", "click");
                openApkFilter();
            }
        });

        fileTypeValue = (TextView) findView(R.id.file_type_value);
        apkValue = (TextView) findView(R.id.apk_value);
        if (fileTypeLabel != null) {

            fileTypeValue.setText(fileTypeLabel);
        } else {
            fileTypeValue.setText(context.getString(R.string.quick_access_filetype));
        }
        if (apkLabel != null) {
            apkValue.setText(apkLabel);
        } else {
            apkValue.setText(context.getString(R.string.log_installed_app));
        }
    }

    private void openFileTypeFilter() {

        showFileTypeDialog();
        fileTypeArrow.setRotation(0);
    }


    private void openApkFilter() {

        showApkDialog();
        apkArrow.setRotation(0);
    }

    /**
     * A new dialog is built on every open from the current fileTypeItems. An empty label keeps the
     * previous button text, but the counts and items are still applied and the list reloads from
     * its first page.
     */
    private void showFileTypeDialog() {
        fileTypeDialog = new FileTypeDialog(context, new FileTypeDialog.SelectCallback() {
            @Override
            public void onSelected(String selectedLabel, HashMap<Integer, Integer> counts, List<LogChooseFileTypeItem> items) {
                if (!TextUtils.isEmpty(selectedLabel)) {
                    fileTypeLabel = selectedLabel;
                    fileTypeValue.setText(fileTypeLabel);
                }
                pendingFileTypeReminder = true;
                fileTypeCounts = counts;
                fileTypeItems = items;
                logController.setFileTypeFilter(counts);
                logController.setFilterMode(1);
                logController.resetPage();
                logController.setReload(true);
                logController.load(true);
            }
        }, fileTypeItems);
        fileTypeDialog.show();
        StatisticsManager.getInstance().reportEvent("filetype_select_show", "show");

        // On close, the arrow turns back and the window of the current FileExplorerActivity
        // returns to full opacity.
        fileTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ViewCompat.setRotation(fileTypeArrow, 180);
                setWindowAlpha(1);
            }
        });
        fileTypeDialog.setOnKeyListener(fileTypeDialog.keyListener);
    }

    /**
     * Like showFileTypeDialog, but for installed apps. The callback casts the returned lists to
     * ArrayList, so the dialog must hand back ArrayLists or a ClassCastException is thrown. The
     * package names become the controller's filter with mode 2.
     */
    private void showApkDialog() {
        apkDialog = new ApkSelectDialog(context, new ApkSelectDialog.Listener() {
            @Override
            public void onSelected(String label, ArrayList<String> pkgNames, List<LogChooseFileTypeItem> apkItems, List<LogChooseFileTypeItem> apkOtherItems) {
                if (!TextUtils.isEmpty(label)) {
                    apkLabel = label;
                    apkValue.setText(apkLabel);
                }
                pendingApkReminder = true;
                apkFilterSet = true;
                LogPageView.this.apkItems = (ArrayList<LogChooseFileTypeItem>) apkItems;
                LogPageView.this.apkOtherItems = (ArrayList<LogChooseFileTypeItem>) apkOtherItems;
                logController.setPackageFilter(pkgNames);
                logController.setFilterMode(2);
                logController.resetPage();
                logController.setReload(true);
                logController.load(true);
            }
        }, apkFilterSet, apkItems, apkOtherItems);
        apkDialog.show();
        StatisticsManager.getInstance().reportEvent("apk_select_show", "show");

        apkDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ViewCompat.setRotation(apkArrow, 180);
                setWindowAlpha(1);
            }
        });
        apkDialog.setOnKeyListener(apkDialog.keyListener);
    }

    /**
     * Does nothing when no FileExplorerActivity instance is current; otherwise it changes the
     * alpha of that activity's whole window.
     */
    private void setWindowAlpha(float alpha) {
        FileExplorerActivity fileExplorerActivity = FileExplorerActivity.getCurrentInstance();
        if (fileExplorerActivity != null) {
            WindowManager.LayoutParams lp = fileExplorerActivity.getWindow()
                    .getAttributes();
            lp.alpha = alpha;
            fileExplorerActivity.getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onResetState() {
        super.onResetState();
        pendingFileTypeReminder = false;
        pendingApkReminder = false;
    }

    /**
     * The hint hides itself 1500 ms later if it is still visible; quick repeated loads post
     * several hide tasks, and the first to run hides it.
     */
    private void showRefreshHint() {
        refreshHintText.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshHintText.getVisibility() == View.VISIBLE) {
                    refreshHintText.setVisibility(View.GONE);
                }
            }
        }, 1500);
    }

    /**
     * Only the float-window and new-file-notification sources lead to a settings screen; other
     * sources do nothing.
     */
    private void openSettingsForSource() {
        if (FloatWindowManager.floatViewInput.equals(sourceType)) {
            openNewFileSettings();
        } else if (NewFileNotification.INPUT_TYPE.equals(sourceType)) {
            openNotificationSettings();
        }
    }

    /**
     * The reminder is skipped while the new-file float or notification is on, or the never-remind
     * preference is set. In those cases the pending flag stays true, so it may still show after a
     * later load if both alerts are off. Once shown, the flag is cleared so each selection
     * triggers at most one dialog.
     */
    private void showApkReminder() {
        boolean nsApk = AppState.getInstance().isNewFileFloatEnabled();
        boolean nApk = AppState.getInstance().isNewFileNotificationEnabled();
        boolean neverRemind = AppState.getInstance().getBoolean("key_log_set_apk_from_reminder_alert", false);
        if (nsApk || nApk || neverRemind) {
            return;
        }

        if (pendingApkReminder) {
            newApkDialog = new ApkNewFileDialog(context, apkItems, apkOtherItems);
            newApkDialog.show();
            StatisticsManager.getInstance().reportEvent("apk_newfile_dialog_show", "show");
            newApkDialog.setOnKeyListener(newApkDialog.keyListener);
            pendingApkReminder = false;
        }
    }

    /**
     * Mirrors showApkReminder with its own never-remind key and the file-type items.
     */
    private void showFileTypeReminder() {

        boolean nsNewFile = AppState.getInstance().isNewFileFloatEnabled();

        boolean nNewFile = AppState.getInstance().isNewFileNotificationEnabled();

        boolean neverRemind = AppState.getInstance().getBoolean("key_log_set_new_file_reminder_alert", false);

        if (nsNewFile || nNewFile || neverRemind) {
            return;
        }

        if (pendingFileTypeReminder) {
            newFileTypeDialog = new NewFileReminderDialog(context, fileTypeItems);
            newFileTypeDialog.show();
            StatisticsManager.getInstance().reportEvent("filetype_newfile_dialog_show", "show");
            newFileTypeDialog.setOnKeyListener(newFileTypeDialog.keyListener);
            pendingFileTypeReminder = false;
        }

    }

    /**
     * Without showSetting the bar is hidden. For the float and new-file-notification sources, the
     * tip shows until it has been clicked or its counter reaches 2. Example: unclicked with a
     * count of 1 shows the tip and raises the count to 2, and the next launch hides it. The sd,
     * screen-saver and "hp" sources never show it. Any other source, including "", always shows it
     * and raises the notification counter.
     */
    private void updateTipVisibility(boolean showSetting) {
        if (!showSetting) {
            tipBar.setVisibility(View.GONE);
            return;
        }
        String tipStr = FexApplication.getInstance().getString(R.string.notification_tip);
        boolean showTip = false;
        if (FloatWindowManager.floatViewInput.equals(sourceType)) {
            boolean hasClicked = AppState.getInstance().isFloatTipClicked();
            int tipCount = AppState.getInstance().getFloatTipShowCount();
            if (hasClicked || tipCount >= 2) {
                showTip = false;
            } else {
                showTip = true;
            }
        } else if (NewFileNotification.INPUT_TYPE.equals(sourceType)) {
            // Only the new-file-notification source replaces the default tip text.
            tipStr = FexApplication.getInstance().getString(R.string.notification_group_settings_group_title_new_file_notification);
            boolean hasClicked = AppState.getInstance().isNotificationTipClicked();
            int tipCount = AppState.getInstance().getNotificationTipShowCount();
            if (hasClicked || tipCount >= 2) {
                showTip = false;
            } else {
                showTip = true;
            }
        } else if ("sd_notification".equals(sourceType)
                || "screen_saver_log_notification".equals(sourceType)
                || "hp".equals(sourceType)) {
            showTip = false;
        } else {
            showTip = true;
        }
        tipText.setText(tipStr);
        if (showTip) {
            tipBar.setVisibility(View.VISIBLE);
            if (FloatWindowManager.floatViewInput.equals(sourceType)) {
                AppState.getInstance().increaseFloatTipShowCount();
            } else {
                AppState.getInstance().increaseNotificationTipShowCount();
            }
        } else {
            tipBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSetup() {

    }


    /**
     * Connects the controller to this page. Load start hides the list and the empty text, and load
     * finish chooses between them by result. Each finished load may also run the reminders.
     */
    private void initLogController() {
        logController = new LogController(context, recyclerView);
        logController.setListCallback(new LogController.ListCallback() {
            @Override
            public void onLoadFinished(int result, int newItemsCount) {
                // Ends the pull-to-refresh spinner whichever action started the load.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // Example: 3 new entries fill the plural hint with 3 and show it for 1500 ms; 0
                // shows nothing.
                if (newItemsCount > 0) {
                    refreshHintText.setText(context.getResources().getQuantityString(R.plurals.refresh_hint, newItemsCount, newItemsCount));
                    showRefreshHint();
                }

                onDataLoaded();

                emptyLayout.setVisibility(View.GONE);
                // A result above zero shows the list; zero or less shows the empty text instead.
                if (result > 0) {
                    emptyText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                // After resetFilters the map and app list are empty, so neither reminder runs
                // until a selection is made.
                if (fileTypeCounts.size() != 0) {
                    showFileTypeReminder();
                }

                if (apkItems.size() != 0) {
                    showApkReminder();
                }
            }

            @Override
            public void onLoadStart(boolean hasItems) {
                // The empty layout appears only when nothing is listed yet; in both cases the list
                // and empty text stay hidden until onLoadFinished chooses.
                if (!hasItems) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            }
        });

        logController.setCardChangeListener(new CmsCardChangeListener() {
            @Override
            public void onChanged(int position, CHANGED type) {
                // After removing a card, the items from that position to the end are rebound so
                // their positions stay correct. Example: 9 items with position 3 rebinds 6 items
                // from position 3. Adapter exceptions are swallowed.
                if (type == CHANGED.TYPE_ITEM_REMOVE) {
                    try {
                        logController.getAdapter().notifyItemRemoved(position);
                        logController.getAdapter().notifyItemRangeChanged(position, logController.getAdapter().getItemCount() - position);
                    } catch (Exception e) {
                        // ignored
                    }
                }

            }
        });
    }


    @Override
    public List<FsEntry> getCurrentFiles() {
        // A copy, so callers can change the list without touching the controller's data.
        return new ArrayList<FsEntry>(logController.getCurrentFiles());
    }

    /**
     * A CmsCardAdapter is destroyed before the controller is released; the exit statistics are
     * reported even when the controller was never created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (logController != null) {
            RecyclerView.Adapter logAdapter = logController.getAdapter();
            if (logAdapter != null) {
                if (logAdapter instanceof CmsCardAdapter) {
                    ((CmsCardAdapter) logAdapter).destroy();
                }
            }
            logController.release();
        }

        ExitStatistics.reportLoggerExit(context);
    }

    /**
     * Confirming clears the stored log records and reloads so the list shows the now-empty log;
     * the negative button has no listener of its own.
     */
    public void showClearDialog() {
        new BaseDialog.Builder(context).setTitle(context.getString(R.string.log_clear_all_log_title)).setMessage(context.getString(R.string.log_clear_alert)).setPositiveButton(R.string.dialog_clean, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppSettings.getInstance().clearLogRecords();
                logController.load(true);
            }
        }).setNegativeButton(R.string.dialog_cancel, null).show();
    }


    /**
     * The phone and tablet layouts use different settings activities but the same category key.
     * The statistics call is wrapped so a failure there does not affect the settings screen, which
     * has already been started.
     */
    public void openNewFileSettings() {
        if (context != null) {
            Intent intent = new Intent();
            String category;
            if (NaviPanel.isPhoneLayout(context)) {
                intent.setClass(context, PopPreferenceActivity.class);
                category = "preference_new_file_settings_category";
            } else {
                intent.setClass(context, TabletSettingsActivity.class);
                category = "preference_new_file_settings_category";
            }
            intent.putExtra("category", category);
            context.startActivity(intent);
            try {
                StatisticsManager.getInstance().reportAction("newfile_float", "setting_click");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike openNewFileSettings, the category key differs between the phone and tablet
     * activities, and no statistics are reported.
     */
    public void openNotificationSettings() {
        if (context != null) {
            Intent intent = new Intent();
            String category = "";
            if (NaviPanel.isPhoneLayout(context)) {
                intent.setClass(context, PopPreferenceActivity.class);
                category = "notification_preference";
            } else {
                intent.setClass(context, TabletSettingsActivity.class);
                category = "preference_notification_settings_category";
            }
            intent.putExtra("category", category);
            context.startActivity(intent);
        }
    }

    /**
     * Null before any launch with extras; "" when the extras had no "input".
     */
    public String getSourceType() {
        return sourceType;
    }

}
