/*
 * Builds the left navigation drawer's content and turns taps in it into actions. The content is an
 * expandable list whose adapter posts click messages to a Handler, plus a header holding a
 * message-box button with a badge, a feedback button and a premium entry. Most item taps are not
 * acted on at once: each action is wrapped in a callback that the hosting FileExplorerActivity
 * runs after the drawer has closed. While it builds itself, the panel registers listeners with
 * AppConfig, MessageBoxManager and the message-box AdManager, and onDestroy removes them and
 * releases the adapter. The Context passed in must be a FileExplorerActivity, because it is cast
 * to one throughout.
 */
package com.pelvorix.android.ui.navigation;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.biz.cards.cardfactory.CardPageLauncher;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.StorageConfig;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.PopPreferenceActivity;
import com.pelvorix.android.pop.app.messagebox.MessageBoxActivity;
import com.pelvorix.android.pop.app.messagebox.MessageBoxAdManager;
import com.pelvorix.android.pop.app.messagebox.MessageBoxManager;
import com.pelvorix.android.pop.app.messagebox.MessageBoxStats;
import com.pelvorix.android.pop.app.premium.PremiumPageActivity;
import com.pelvorix.android.pop.esclasses.LayoutMode;
import com.pelvorix.android.pop.utils.NetworkPolicy;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.ui.adapter.ListAdapter_NewNavi;
import com.pelvorix.android.ui.adapter.NaviItem;
import com.pelvorix.android.ui.preference.TabletSettingsActivity;
import com.pelvorix.android.ui.theme.ThemeActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.BadgeView;
import com.pelvorix.android.ui.view.NaviListView;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FsEntry;

import app.filetask.AdManager;
import app.filetask.AdSlot;
import app.filetask.AppConfig;
import app.filetask.BaseConfig;
import app.filetask.BluetoothSession;
import app.filetask.ConfigListener;
import app.filetask.PurchaseListener;
import app.filetask.SlotLoadListener;

import java.util.List;

/**
 * The naviPanel is contained in the drawerview which in drawerLayout.
 */
public class NaviPanel {
    /**
     * Set by initList to the list found in rootView. getAnchorView falls back to rootView while
     * this is still null.
     */
    private NaviListView listView = null;
    private Context context;
    private View rootView = null;

    private LinearLayout messageLayout;
    private BadgeView badgeView;
    private View messageButton;
    private LinearLayout headerTop;
    private View feedbackButton;
    private View premiumView;

    /**
     * Replaced on every initList run, and the previous instance is released first. getAdapter
     * hands out whichever instance is current.
     */
    private ListAdapter_NewNavi adapter;
    private ThemeManager themeManager;
    /**
     * Both listener instances are kept so onDestroy can unregister exactly the objects registered
     * in createHeaderView. configListener stays null if no message-box AdManager existed when the
     * header was built.
     */
    private SlotLoadListener loadListener;
    private ConfigListener configListener;

    /**
     * Builds the whole panel at once. rootView must contain the navi_explistview list, and ctx
     * must be a FileExplorerActivity because initList casts it.
     */
    public NaviPanel(final Context ctx, final View view) {
        super();
        rootView = view;
        context = ctx;
        themeManager = ThemeManager.getInstance();

        initList();
    }

    /**
     * A change in purchase state rebuilds the list from scratch. This listener is registered with
     * AppConfig at the end of each initList run and removed in onDestroy.
     */
    private PurchaseListener messageListener = new PurchaseListener() {
        @Override
        public void onPurchaseChanged(final boolean purchased) {
            initList();
        }
    };

    // The config listeners below hear of a config on the loading thread; the badge is refreshed on
    // the main thread.
    private Runnable badgeRefresher = new Runnable() {
        @Override
        public void run() {
            refreshMessageBadge();
        }
    };

    /**
     * Sets up the premium row in the header. The start/end colour selector is applied only under a
     * custom theme; other themes get the stock list-line selector background.
     */
    private void initPremiumEntry(final View header) {
        premiumView = header.findViewById(R.id.premium_package);

        ColorDrawable startDrawable = new ColorDrawable(
                ThemeManager.getInstance().getColor(R.color.premium_entry_start));
        ColorDrawable endDrawable = new ColorDrawable(
                ThemeManager.getInstance().getColor(R.color.premium_entry_end));
        Drawable bg = ThemeManager.getInstance().createSelector(startDrawable, endDrawable);
        if (ThemeManager.getInstance().isCustomTheme()) {
            premiumView.setBackgroundDrawable(bg);
        } else {
            premiumView.setBackgroundResource(R.drawable.selector_list_line);
        }

        TextView text = (TextView) header.findViewById(R.id.premium_text);
        text.setTextColor(ThemeManager.getInstance().getColor(R.color.premium_entry_text));

        ImageView gem = (ImageView) header.findViewById(R.id.premium_gem);
        // The gem image may be missing from the header layout, so it is tinted only when it is
        // found.
        if (gem != null) {
            gem.setImageDrawable(ThemeManager.getInstance()
                    .getTintedDrawable(R.drawable.premium_entry_gem, R.color.premium_entry_gem));
        }

        premiumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // FROM_LEFT_NAV tags the premium page with this panel as the source.
                PremiumPageActivity.start(context, 3, FROM_LEFT_NAV, TraceRoute
                        .create("LeftNavi", "PremiumPage"));

            }
        });

        // Visibility is set last, from AppConfig's premium flag. NavigationDrawerController calls
        // updatePremiumVisibility again each time the left drawer opens, so the flag is re-read
        // then.
        updatePremiumVisibility();
    }

    public static void openSettings(final FileExplorerActivity activity) {
        // beforeOpenPage runs before the settings page is chosen and started. Phone layout opens
        // PopPreferenceActivity, and tablet layout opens TabletSettingsActivity.
        activity.beforeOpenPage();
        Intent it = null;

        if (isPhoneLayout(activity)) {
            it = new Intent(activity, PopPreferenceActivity.class);
        } else {
            it = new Intent(activity, TabletSettingsActivity.class);
        }

        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(it);
    }

    private void updateBadge(final boolean isNewVersion, final String newVersion) {
        if (isNewVersion) {
            // A true flag adds one to the current count, for example 2 becomes 3; a false flag
            // resets the count to 0. The version string does not affect the result.
            badgeView.setBadgeCount(badgeView.getBadgeCount() + 1);
        } else {
            badgeView.setBadgeCount(0);
        }
    }

    public static boolean isPhoneLayout(final Context context) {
        // Phone layout is used on any API level below Honeycomb whatever LayoutMode says, and
        // otherwise whenever LayoutMode.useTabletLayout is false. The context argument is not
        // consulted.
        boolean isPhoneLayout = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !LayoutMode.useTabletLayout);
        return isPhoneLayout;
    }

    public static void openThemePage(final FileExplorerActivity activity) {

        // A null activity returns without doing anything. When the platform reports a monkey test
        // run, the theme page is not started, but beforeOpenPage has already run.
        if (activity != null) {
            activity.beforeOpenPage();
        } else {
            return;
        }

        if (!ActivityManager.isUserAMonkey()) {
            Intent it = new Intent(activity, ThemeActivity.class);
            activity.startActivityForResult(it, 4128);
        }
    }

    /**
     * Runs from the constructor and again on every purchase change. Each run makes a new Handler
     * and adapter, adds the header only the first time, reapplies the theme background and
     * restores which groups were expanded from the adapter's preferences.
     */
    private void initList() {
        // Load data.
        final FileExplorerActivity activity = (FileExplorerActivity) context;

        final NaviListView naviListView = (NaviListView) rootView
                .findViewById(R.id.navi_explistview);
        naviListView.setDividerHeight(0);
        listView = naviListView;

        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Add click action
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                // The adapter posts messages here. what selects the action, and arg1/arg2 carry
                // the group and child positions of the tapped row.
                int what = msg.what;
                int groupPosition = msg.arg1;
                int childPosition = msg.arg2;
                if (what == 104) {
                    // Run the item's click listener once the drawer has closed
                    final ListAdapter_NewNavi adapter = (ListAdapter_NewNavi) naviListView
                            .getExpandableListAdapter();
                    final NaviItem entry = adapter.getNaviItem(
                            groupPosition, childPosition);
                    if (entry != null) {
                        // When the message carries an obj, it is used as the click listener in
                        // place of the item's own clickListener. Nothing happens if neither is set
                        // or no item sits at that position.
                        View.OnClickListener onClickListener = entry.clickListener;
                        if (msg.obj != null) {
                            onClickListener = (View.OnClickListener) msg.obj;
                        }
                        if (onClickListener != null) {
                            final View.OnClickListener listener = onClickListener;
                            registerDrawerCallback(new NavigationDrawerController.DrawerCloseCallback() {
                                @Override
                                public void onClosed(final View view) {
                                    // The listener is called with a null View, so listeners
                                    // reached through this path must not rely on their argument.
                                    listener.onClick(null);
                                }
                            });
                        }
                    }
                } else if (what == 105) {
                    showMore();
                } else if (what == 103) {
                    // Toggle the group; expanding it collapses the others
                    boolean openTopLevel = !naviListView.isGroupExpanded(groupPosition);
                    // Example: with group 1 expanded and a tap on group 2, openTopLevel is true,
                    // so group 2 expands and group 1 collapses. A tap on the already open group 2
                    // only collapses it and leaves every other group as it is.
                    for (int i = 0; i < naviListView.getExpandableListAdapter()
                            .getGroupCount(); i++) {
                        if (i == groupPosition) {
                            if (openTopLevel) {
                                naviListView.expandGroup(groupPosition);
                            } else {
                                naviListView.collapseGroup(groupPosition);
                            }
                        } else if (naviListView.isGroupExpanded(i) && openTopLevel) {
                            naviListView.collapseGroup(i);
                        }
                    }
                    naviListView.updateLayout();
                } else if (what == 102) {
                    // Open the item's path once the drawer has closed
                    final ListAdapter_NewNavi adapter = (ListAdapter_NewNavi) naviListView
                            .getExpandableListAdapter();
                    final NaviItem entry = adapter.getNaviItem(
                            groupPosition, childPosition);
                    if (entry != null) {
                        registerDrawerCallback(new NavigationDrawerController.DrawerCloseCallback() {
                            @Override
                            public void onClosed(final View view) {
                                try {
                                    // The order of checks decides which opener a path gets: local
                                    // paths first, then network paths, app paths, paths the
                                    // file-object factory can handle, and then the literal
                                    // #home_page#. Any other path shows the error toast.
                                    String path = entry.getPath();
                                    // "#home#" stands for the configured home path, with
                                    // StorageConfig.getDefaultPath() as the default.
                                    if ("#home#".equals(entry.getPath())) {
                                        path = AppSettings.getInstance().getHomePath(
                                                StorageConfig.getDefaultPath());
                                    }
                                    if (FileUtils.isLocalPath(path)) {
                                        activity.openPath(path);
                                    } else if (FileUtils.isNetworkPath(path)) {
                                        if (path.startsWith("pcs://")) {
                                            activity.openExternalPath(path);
                                        } else {
                                            // Rewrites the server part of path to the root of the
                                            // first listed server whose prefix the path starts
                                            // with. With a null list or no match, path is used
                                            // unchanged.
                                            List<? extends FsEntry> list = FileObjectFactory.getInstance()
                                                    .listServers(FileUtils.getNetworkType(path));
                                            if (list != null) {
                                                for (int i = 0; i < list.size(); i++) {
                                                    if (path.startsWith(FileUtils
                                                            .getServerPrefix(((FsEntry) list
                                                                    .get(i)).getPath()))) {
                                                        path = FileUtils.replaceServer(
                                                                path,
                                                                FileUtils
                                                                        .getServerRoot(((FsEntry) list
                                                                                .get(i))
                                                                                .getPath()));
                                                        break;
                                                    }
                                                }
                                            }
                                            // Directories open in the current view, and anything
                                            // else opens in a window.
                                            if (FileObjectFactory.getInstance(activity)
                                                    .isDirectory(path)) {
                                                activity.openPath(path);
                                            } else {
                                                activity.openWindow(null, path);
                                            }

                                            if ("bt://".equals(path)) {
                                                BluetoothSession.getInstance().onOpened();
                                            }
                                        }
                                    } else if (FileUtils.isAppPath(path)) {
                                        activity.openExternalPath(path);
                                    } else if (FileObjectFactory.getInstance(activity)
                                            .canHandle(path)) {
                                        // Category, bookmark, search and library paths open like
                                        // directories even when isDirectory returns false for
                                        // them.
                                        if (FileObjectFactory
                                                .getInstance(activity)
                                                .isDirectory(path)
                                                || FileUtils
                                                        .isCategoryPath(path)
                                                || FileUtils.isBookmarkPath(path)
                                                || FileUtils.isSearchPath(path)
                                                || FileUtils.isLibraryPath(path)) {
                                            activity.openPath(path);
                                        } else {
                                            activity.openWindow(null, path);
                                        }
                                    } else if ("#home_page#".equals(path)) {
                                        activity.openPath(path);
                                    } else {
                                        activity.showToast(R.string.ftp_menber_error);
                                    }

                                } catch (FileSystemException e) {
                                    // A FileSystemException from listing servers, checking
                                    // directories or opening the path ends in the same toast as an
                                    // unrecognised path.
                                    e.printStackTrace();
                                    activity.showToast(R.string.ftp_menber_error);
                                }
                            }
                        });
                    }
                } else if (what == 101) {
                    // Show the path menu once the drawer has closed
                    final ListAdapter_NewNavi adapter = (ListAdapter_NewNavi) naviListView
                            .getExpandableListAdapter();
                    final NaviItem entry = adapter.getNaviItem(
                            groupPosition, childPosition);
                    if (entry != null) {
                        registerDrawerCallback(new NavigationDrawerController.DrawerCloseCallback() {
                            @Override
                            public void onClosed(final View view) {
                                // #home# is resolved the same way as in the open branch, and the
                                // menu receives the real path derived from it.
                                String path = entry.getPath();
                                if ("#home#".equals(entry.getPath())) {
                                    path = AppSettings.getInstance().getHomePath(
                                            StorageConfig.getDefaultPath());
                                }
                                activity.showPathMenu(FileUtils.getRealPath(path));
                            }
                        });
                    }
                }
            }
        };
        // Releases the adapter left by a previous initList run before a new one replaces it.
        if (adapter != null) {
            adapter.release();
        }
        adapter = new ListAdapter_NewNavi(context, handler);

        // The header is created and added only on the first run, so its listeners are also
        // registered only once. It is added before setAdapter, which older platform versions
        // require for ListView header views.
        if (naviListView.getHeaderViewsCount() == 0) {
            final View headerView = createHeaderView(); // create the header
            naviListView.addHeaderView(headerView); // Add header view.
            headerView.setFocusable(false);
        }

        naviListView.setAdapter(adapter);
        naviListView.setItemsCanFocus(true);

        if (themeManager.isCustomTheme()) {
            // The colour is set first as a fallback. If the navi_bg entry name cannot be resolved,
            // the NotFoundException is swallowed and the colour stays as the background.
            rootView.setBackgroundColor(themeManager.getColor(R.color.rootview_bg));

            try { // naviBg
                String entryName = rootView.getResources().getResourceEntryName(
                        R.drawable.navi_bg);
                String imageName = entryName;

                Drawable navBg = themeManager.getDrawableByName(imageName);
                rootView.setBackgroundDrawable(navBg);

            } catch (Resources.NotFoundException ex) {

            }
        }

        // Expand saved group.
        SharedPreferences sp = adapter.getPreferences();

        // Each group's expanded state is stored under the key group followed by its index. The
        // last group defaults to expanded and every other group to collapsed. Example: with three
        // groups and no saved keys, only group 2 is expanded.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (i == adapter.getGroupCount() - 1) {
                if (sp.getBoolean("group" + i, true)) {
                    naviListView.expandGroup(i);
                }
            } else {
                if (sp.getBoolean("group" + i, false)) {
                    naviListView.expandGroup(i);
                }
            }
        }

        // Registered at the end of every run; onDestroy removes it.
        AppConfig.getInstance().addListener(messageListener);
    }

    private View createHeaderView() {

        // Inflated with listView as the parent but not attached, so the list's layout params apply
        // when it is added as a header.
        final View headerView = LayoutInflater.from(context).inflate(R.layout.navi_list_header,
                listView, false);

        headerTop = (LinearLayout) headerView.findViewById(R.id.headerlayout_top);
        headerTop.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.navi_header_top));

        messageLayout = (LinearLayout) headerView.findViewById(R.id.message_layout);
        messageButton = headerView.findViewById(R.id.btn_message);
        badgeView = (BadgeView) headerView.findViewById(R.id.ad_layout_badge);
        // The badge starts empty, and only refreshMessageBadge or the message button changes it
        // later.
        badgeView.setBadgeCount(0);

        // This listener removes itself after the first non-null message-box config. The config
        // listener below stays registered until onDestroy, which removes both.
        MessageBoxManager.getInstance().addLoadListener(loadListener = new SlotLoadListener() {

            @Override
            public void onLoaded(String slotID, BaseConfig config) {
                if (AdSlot.MESSAGE_BOX.equals(slotID) && config != null) {
                    MessageBoxManager.getInstance().removeLoadListener(this);
                    ((Activity) context).runOnUiThread(badgeRefresher);
                }
            }
        });

        // If a message-box AdManager exists now, its config updates also refresh the badge on the
        // main thread. Without one, only the load listener can trigger a later refresh.
        AdManager ad = MessageBoxManager.getInstance().getAdManager(AdSlot.MESSAGE_BOX);
        if (ad != null) {
            ad.addConfigListener(configListener = new ConfigListener() {

                @Override
                public void onConfig(BaseConfig config) {

                    // A null config is ignored, as it is in the load listener.
                    if (config == null) {
                        return;
                    }

                    ((Activity) context).runOnUiThread(badgeRefresher);
                }
            });
        }
        // Refreshes once straight away, so the badge and message button work before any config has
        // arrived.
        refreshMessageBadge();
        feedbackButton = headerView.findViewById(R.id.feedback);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardPageLauncher.openPage(context, "FEEDBACK_PAGE_ID");
                StatisticsManager.getInstance().onEvent("nlkc", "fcbl");
            }
        });
        // The feedback entry is hidden whenever NetworkPolicy reports a restricted mode.
        if (NetworkPolicy.isRestricted()) {
            feedbackButton.setVisibility(View.GONE);
        } else {
            feedbackButton.setVisibility(View.VISIBLE);
        }
        initPremiumEntry(headerView);
        return headerView;
    }

    private void refreshMessageBadge() {
        // Each call replaces both the open listener and the button's click listener. A call with a
        // new version present also adds one to the badge when it is empty.
        messageLayout.setVisibility(View.VISIBLE);
        // MessageBoxStats.onShown runs on every call, including the calls triggered by load and
        // config notifications.
        MessageBoxStats.onShown();
        AdManager ad = MessageBoxManager.getInstance().getAdManager(AdSlot.MESSAGE_BOX);
        final MessageBoxAdManager box;
        if (ad != null) {
            box = (MessageBoxAdManager) ad;
            // 有新版本时增加角标计数
            if (box.hasNewVersion() && badgeView.getBadgeCount() == 0) {
                // Example: three refreshes while a new version is pending leave the count at 1,
                // not 3, because of the zero check.
                updateBadge(true, box.getNewVersion());

            }
            // When the manager reports that the box was opened, the badge count is reset to 0.
            box.setOpenListener(new MessageBoxAdManager.OpenListener() {
                @Override
                public void onOpen(boolean open) {
                    if (open) {
                        updateBadge(false, "");
                    }
                }
            });
        } else {
            box = null;
        }

        // box is captured as a final value, so a click uses the manager found during this refresh.
        // The click records whether the badge was visible before it resets the count, starts
        // MessageBoxActivity and counts the open.
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (box != null) {
                    box.setBadgeShown(badgeView.getVisibility() == View.VISIBLE);
                }

                if (context != null) {
                    badgeView.setBadgeCount(0);
                    MessageBoxActivity.start((Activity) context);
                    MessageBoxStats.onOpened();
                }
            }
        });
    }

    public ListAdapter_NewNavi getAdapter() {
        return adapter;
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }

    /**
     * The callback goes to the hosting activity, which runs it after the drawer closes. Every
     * delayed item action in initList goes through here.
     */
    public void registerDrawerCallback(final NavigationDrawerController.DrawerCloseCallback callback) {
        ((FileExplorerActivity) context).runAfterDrawerClosed(callback);
    }

    public void showMore() {
        // Forwards to the activity; the Handler calls this when a message's what is 105.
        FileExplorerActivity activity = (FileExplorerActivity) context;
        activity.showMore();
    }

    /** 返回列表 View；列表尚未创建时返回 rootView. */
    public View getAnchorView() {
        return listView == null ? rootView : listView;
    }

    /**
     * Safe to rely on only after the constructor has run, since the listeners and adapter are set
     * up during construction.
     */
    public void onDestroy() {
        // Undoes the listener registrations done in initList and createHeaderView.
        AppConfig.getInstance().removeListener(messageListener);
        MessageBoxManager.getInstance().removeLoadListener(loadListener);
        // The AdManager is looked up again here rather than kept from createHeaderView, and the
        // stored configListener is removed from it.
        AdManager ad = MessageBoxManager.getInstance().getAdManager(AdSlot.MESSAGE_BOX);
        if (ad != null) {
            ad.removeConfigListener(configListener);
        }
        if (adapter != null) {
            adapter.release();
        }
    }

    public void updatePremiumVisibility() {
        // premiumView is set when the header is built, which happens during the first initList run
        // inside the constructor.
        if (!AppConfig.getInstance().isPremiumEnabled()) {
            premiumView.setVisibility(View.GONE);
        } else {
            premiumView.setVisibility(View.VISIBLE);
        }
    }

    public static final String FROM_LEFT_NAV = "left_Nav";
}
