/*
 * Shows the app's theme picker: a list holding the default theme plus three built-in themes, a
 * menu item that applies the selected theme, and a tip that appears while the device has no
 * network. The list adapter reports user actions as Handler messages. The handler changes the
 * selection, opens the editor for a theme or swaps in a new theme list. The selection is kept in
 * the adapter, and the theme list is kept in the shared ThemeManager, where both the handler and
 * finish() look it up by index. The activity result tells the caller whether the chosen theme
 * differs from the one active at launch.
 */
package com.pelvorix.android.ui.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.adapter.ThemeListAdapter;
import com.pelvorix.android.util.NetworkUtils;

import app.filetask.BaseActivity;
import app.filetask.DensityUtil;
import app.filetask.ListMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThemeActivity extends BaseActivity
{
    /**
     * Package of the theme that was active when onCreate ran; the selection handler compares
     * against it to pick the result code, and finish() compares against it to decide whether to
     * log statistics.
     */
    private String currentThemePackage;
    private Toolbar toolbar;
    private ListView listView;
    private ThemeListAdapter adapter;
    private ThemeManager themeManager;
    private Handler handler;
    private BroadcastReceiver networkReceiver;
    /**
     * onDestroy unregisters every receiver in this map and skips the loop when the map is null.
     */
    private Map<String, PackageInstallReceiver> packageReceivers;
    private Context appContext;
    private LinearLayout networkTipLayout;
    /**
     * True only when neither Wi-Fi nor mobile data is connected; it is recomputed in onCreate, in
     * onResume and on each connectivity broadcast.
     */
    private boolean networkUnavailable;
    private ActionBar actionBar;
    private ListMenuItem themeMenuItem;

    /**
     * Appends one built-in entry; because themes are addressed by list index, the call order in
     * loadThemes fixes each theme's position.
     */
    private void addDawnTheme(List<ThemeInfo> themeList) {
        ThemeInfo dawnTheme = new ThemeInfo();
        dawnTheme.title = getResources().getString(R.string.theme_dawn);
        dawnTheme.packageName = "com.pelvorix.android.pop.dawn";
        dawnTheme.type = 68;
        dawnTheme.downloadUrl = "=";
        dawnTheme.lockKey = "lock_dawn_theme";
        dawnTheme.iconRes = R.drawable.easy_action;
        themeList.add(dawnTheme);
    }

    private void addDarkTheme(List<ThemeInfo> themeList) {
        ThemeInfo darkTheme = new ThemeInfo();
        darkTheme.title = getResources().getString(R.string.theme_dark);
        darkTheme.packageName = "com.pelvorix.android.pop.dark";
        darkTheme.type = 66;
        darkTheme.downloadUrl = "http://img.phone.baidu.com/public/uploads/esfile/themes_thumb2/apk_1482407038.pngapk";
        darkTheme.lockKey = "lock_theme";
        darkTheme.iconRes = R.drawable.easy_search;
        themeList.add(darkTheme);
    }

    private void addBlueTheme(List<ThemeInfo> themeList) {
        ThemeInfo blueTheme = new ThemeInfo();
        blueTheme.title = getResources().getString(R.string.theme_blue);
        blueTheme.packageName = "com.pelvorix.android.pop.blue";
        blueTheme.type = 67;
        blueTheme.lockKey = "lock_summer_theme";
        blueTheme.downloadUrl = "http://img.phone.baidu.com/public/uploads/esfile/resources/1503383804.apk";
        blueTheme.iconRes = R.drawable.easy_transfer;
        themeList.add(blueTheme);
    }



    /**
     * Must run after loadThemes, because the handler and adapter read the list that loadThemes
     * stored in ThemeManager.
     */
    private void initListView()
    {
        this.listView = ((ListView)findViewById(R.id.apk_list));

        this.themeManager = ThemeManager.getInstance();
        this.listView.setDivider(new ColorDrawable(this.themeManager.getColor(R.color.theme_menu_divider_color)));
        this.listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.theme_dowload_list_divider_height));

        setupNetworkTip();

        // Messages come from the adapter, and arg1 is a theme index: what 1 means the selection
        // changed, 2 asks to edit a theme, and 13 carries a replacement theme list in obj.
        this.handler = new Handler() {
            public void handleMessage(Message message) {
                int what = message.what;
                int index = message.arg1;
                switch (what) {
                    case 1: {
                        List<ThemeInfo> themes = themeManager.getThemes();
                        if (themes != null) {
                            ThemeInfo info = themes.get(index);
                            // The apply item is enabled only when the selected entry is not the
                            // default theme, whose package is this app's own package.
                            themeMenuItem.applyEnabled(!getPackageName().equals(info.packageName));
                            updateMenuIcon();
                            adapter.notifyDataSetChanged();
                            invalidateOptionsMenu();
                            // Picking the theme that was active at launch again reports
                            // RESULT_CANCELED, so the caller sees no change; any other pick
                            // reports RESULT_OK.
                            if (currentThemePackage.equals(info.packageName)) {
                                setResult(RESULT_CANCELED);
                            } else {
                                setResult(RESULT_OK);
                            }
                        }
                    }
                    break;
                    case 2: {
                        List<ThemeInfo> themes = themeManager.getThemes();
                        ThemeInfo ti;
                        ti = themes.get(index);
                        // Unlocked themes open the editor with their index; locked ones are asked
                        // to unlock, with this handler passed along.
                        if (ti.isUnlocked(ThemeActivity.this)) {
                            Intent intent = new Intent(ThemeActivity.this, ModifyThemeActivity.class);
                            intent.putExtra("theme_data_index", index);
                            // 0x1024 is 4132 in decimal, the request code that onActivityResult
                            // checks.
                            startActivityForResult(intent, 0x1024);
                        } else {
                            ti.requestUnlock(ThemeActivity.this, this);
                        }
                    }
                    break;
                    case 13: {
                        // obj must be a List, or the cast throws ClassCastException; the new list
                        // replaces the manager's list, so later indexes refer to it.
                        List<ThemeInfo> newList = (List<ThemeInfo>) message.obj;
                        themeManager.setThemes(newList);
                        updateAdapter();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                    case 12: {
                        String newString = (String) message.obj;
                    }
                    break;
                }
            }
        };

        // The adapter receives the handler, and that is how taps in the list come back as the
        // messages above; updateAdapter only notifies the adapter of changes.
        this.adapter = new ThemeListAdapter(this, this.handler);
        updateAdapter();
        this.listView.setAdapter(this.adapter);
    }

    /**
     * Builds the fixed theme list, calls prepare on each entry with this activity, and stores the
     * list in ThemeManager for the adapter and handler.
     */
    private void loadThemes() {
        List<ThemeInfo> themeList = new ArrayList();
        ThemeInfo defaultTheme = new ThemeInfo();
        defaultTheme.title = getResources().getString(R.string.theme_default);
        defaultTheme.packageName = getPackageName();
        defaultTheme.type = 0;
        // The default theme sits at index 0; onResume relies on this when it resets the selection
        // to 0.
        themeList.add(0, defaultTheme);

        addDawnTheme(themeList);
        addDarkTheme(themeList);
        addBlueTheme(themeList);

        for (ThemeInfo themeInfo : themeList) {
            themeInfo.prepare(this);
        }

        themeManager.setThemes(themeList);
    }

    private void updateAdapter() {
        adapter.notifyDataSetChanged();
    }

    private void setupNetworkTip() {
        this.networkTipLayout = ((LinearLayout)findViewById(com.pelvorix.android.pop.R.id.network_tip));
        // Horizontal padding is twice the vertical padding, and the same values are applied again
        // on every touch state.
        final int padding = DensityUtil.dpToPx(this, 8.0F);
        this.networkTipLayout.setPadding(padding * 2, padding, padding * 2, padding);
        this.networkTipLayout.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Padding is set again after each background change because setting a
                        // background drawable on a View can replace its padding with the
                        // drawable's own.
                        view.setBackgroundResource(R.drawable.pressed_bg);
                        view.setPadding(padding * 2, padding, padding * 2, padding);
                    }
                    break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        view.setBackgroundResource(R.drawable.local_disk_status_bg);
                        view.setPadding(padding * 2, padding, padding * 2, padding);
                    }
                }

                // Returning false leaves the event unconsumed, so the click listener below still
                // fires.
                return false;
            }
        });
        this.networkTipLayout.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                // The flag starts the settings screen as a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ThemeActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected boolean isSearchEnabled() {
        return false;
    }

    @Override
    protected void addMenuItems(List<ListMenuItem> items) {
        // Applies the adapter's selected theme; if that is the default theme, it only disables the
        // item and dims its icon.
        this.themeMenuItem = new ListMenuItem(R.drawable.search_action, R.string.find).applyClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem menuItem) {
                int selectedIndex = adapter.getSelectedIndex();
                ThemeInfo selectTheme = adapter.getThemeAt(selectedIndex);
                if (getPackageName().equals(selectTheme.packageName)) {
                    ((ListMenuItem)menuItem).applyEnabled(false);
                    updateMenuIcon();
                } else {
                    selectTheme.apply(ThemeActivity.this);
                }
                // Returns false, so the click is not reported as consumed.
                return false;
            }
        });
        items.add(this.themeMenuItem);
        // The item starts enabled only when the manager's current theme is not the default.
        this.themeMenuItem.applyEnabled(!getThemeManager().isDefaultTheme());
        updateMenuIcon();
    }

    /**
     * Treats the menu item's category as a drawable resource id and sets that drawable's alpha to
     * 255 when enabled or 120 when disabled, which is about 47 percent opacity.
     */
    public void updateMenuIcon() {
        if (this.themeMenuItem != null) {
            boolean enable = this.themeMenuItem.isEnabled();
            int menuId = this.themeMenuItem.getCategory();
            Drawable icon = getResources().getDrawable(menuId);
            if (enable) {
                if (icon != null) {
                    icon.setAlpha(255);
                }
            } else if (icon != null) {
                icon.setAlpha(120);
            }
        }
    }


    /**
     * Stores the selected theme as current only if its package is installed, then logs an event if
     * the stored package differs from the one active at launch: one event for the default theme,
     * another for the dark theme.
     */
    public void finish()
    {
        List<ThemeInfo> themes = this.themeManager.getThemes();
        if (themes != null) {
            ThemeInfo ti = themes.get(this.adapter.getSelectedIndex());
            if (this.themeManager.isInstalled(ti.packageName)) {
                this.themeManager.setCurrentTheme(ti.packageName);
                // Exceptions from reading the package or from logging are printed and swallowed,
                // so the activity still finishes.
                try {
                    String currentPackage = this.themeManager.getCurrentPackage();
                    if (!currentPackage.equals(this.currentThemePackage)) {
                        StatisticsManager staticMgr = StatisticsManager.getInstance();
                        if (getPackageName().equals(ti.packageName)) {
                            staticMgr.logEvent("using_theme_default");
                        } else if ("com.pelvorix.android.pop.dark".equals(ti.packageName)) {
                            StatisticsManager.getInstance().logEvent("theme_dark_on", "on");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.finish();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes on a RESULT_OK from the theme editor started with request code 0x1024.
        if ((requestCode == 4132) && (resultCode == RESULT_OK)) {
            setResult(RESULT_OK);
        }
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme manager and app context are fetched before super.onCreate; the launch theme
        // package is read after it.
        this.themeManager = getThemeManager();
        this.appContext = this.themeManager.getAppContext();
        super.onCreate(savedInstanceState);
        this.currentThemePackage = this.themeManager.getCurrentPackage();
        setContentView(R.layout.network_location_list);
        findViewById(R.id.network_list_container).setBackgroundColor(this.themeManager.getColor(R.color.text_field_background_color));
        setTitle(R.string.card_theme);
        // Stays RESULT_CANCELED unless a selection change or a finished edit changes it.
        setResult(RESULT_CANCELED);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // Themes are loaded before the list is set up and before connectivity is checked; the
        // tip's visibility is first set in onResume.
        loadThemes();
        this.networkUnavailable = ((!NetworkUtils.isWifiConnected()) && (!NetworkUtils.isMobileConnected()));
        initListView();
        this.networkReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                ThemeActivity.this.networkUnavailable = ((!NetworkUtils.isWifiConnected()) && (!NetworkUtils.isMobileConnected()));
                ThemeActivity.this.networkTipLayout.setVisibility(ThemeActivity.this.networkUnavailable ? View.VISIBLE : View.GONE);
            }
        };
        // Both connectivity changes and Wi-Fi state changes trigger the receiver above; it is
        // registered here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        registerReceiver(this.networkReceiver, filter);
    }

    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(this.networkReceiver);
        try {
            if (this.packageReceivers != null) {
                for (PackageInstallReceiver receiver : this.packageReceivers.values()) {
                    // unregisterReceiver throws IllegalArgumentException for a receiver that is
                    // not registered; the try block catches and prints such failures.
                    unregisterReceiver(receiver);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Done after the receivers are removed; the adapter's listener cleanup is its own.
        this.adapter.unregisterListener();
    }

    protected void onResume()
    {
        super.onResume();
        this.networkUnavailable = ((!NetworkUtils.isWifiConnected()) && (!NetworkUtils.isMobileConnected()));
        this.networkTipLayout.setVisibility(this.networkUnavailable ? View.VISIBLE : View.GONE);
        // If the manager's current package is no longer the current theme, the selection falls
        // back to the default at index 0, and the caller is told that something changed.
        if (!ThemeManager.isCurrentTheme(this, this.themeManager.getCurrentPackage())) {
            this.adapter.setSelectedIndex(0);
            setResult(RESULT_OK);
        }
        this.adapter.notifyDataSetChanged();
    }

    protected void onStart() {
        super.onStart();
        // Set in onStart so the back arrow is loaded through the theme manager each time the
        // activity becomes visible.
        actionBar.setHomeAsUpIndicator(themeManager.getDrawable(getThemeContext(), R.drawable.ic_arrow_back_white_24px));
    }

    /**
     * Selects its theme in the adapter when the package it watches is installed; packageName and
     * activity have no constructor arguments and must be assigned before the receiver gets a
     * broadcast.
     */
    class PackageInstallReceiver extends BroadcastReceiver
    {
        private String packageName;
        ThemeActivity activity;

        PackageInstallReceiver()
        {
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ((action.equals("android.intent.action.PACKAGE_ADDED")) || (action.equals("android.intent.action.INSTALL_PACKAGE"))) {
                String data = intent.getDataString();
                // The data string has the form "package:name", so removing the prefix from
                // "package:com.pelvorix.android.pop.dark" leaves "com.pelvorix.android.pop.dark".
                data = data.substring("package:".length());
                if (this.packageName.equals(data))
                {
                    this.activity.adapter.selectThemeByName(this.packageName);
                }
            }
        }
    }
}
