/*
 * Turns the device page's address bar into a category title for installed apps, with a dropdown
 * arrow, a popup list of categories and a space-usage shortcut. setupView builds that bar and
 * assigns labelView, so it must run before loadFromParams, which writes to labelView in most
 * branches. loadFromParams maps the shown path to a category code, picks the view mode and title,
 * reports a statistic and then hands loading to the base page. Picking a row in the popup sets the
 * title and opens that category's path through openEntry. currentLabel is shared by all three, so
 * a rebuilt bar keeps the last title.
 */
package com.pelvorix.android.view;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.pelvorix.android.pop.StorageConfig;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.view.utils.ViewTypeResolver;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.recycler.CategoryAdapter;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.util.UiHelper;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.NamedFileEntry;

import app.filetask.ActivityContext;
import app.filetask.DensityUtil;
import app.filetask.ListState;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCategoryPanel extends BaseDevicePage {
    private TextView labelView;
    private ImageView arrowView;
    /**
     * Last title shown. Set by loadFromParams and by a popup pick, and read back by setupView when
     * the bar is rebuilt; while it is null, setupView shows the user-apps title.
     */
    private String currentLabel;
    /**
     * Built on the first tap of the title and reused for every later tap.
     */
    private PopupWindow categoryPopup;

    /**
     * Reports an "app_lb" event whose "alpst" value is the category code worked out in
     * loadFromParams; a JSONException skips the report without failing the load.
     */
    private void logListStat(int source) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("alpst", source);
            StatisticsManager.getInstance().reportEvent("app_lb", jsonObject);
        } catch (JSONException ignore) {
        }
    }

    /**
     * Reports the same "app_lb" event under "alpcp". The only caller passes the popup row
     * position, not a loadFromParams category code.
     */
    private void logPickStat(int category) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("alpcp", category);
            StatisticsManager.getInstance().reportEvent("app_lb", jsonObject);
        } catch (JSONException ignore) {
        }
    }

    public AppCategoryPanel(Activity context, ActivityContext activityContext, Callback callback) {
        // No views exist yet; setupView creates the title bar later.
        super(context, activityContext, callback);
    }

    // A tap on an app shows its info: AppInfoDialog takes the app's entry.
    @Override
    protected void openFile(FsEntry entry) {
        new com.pelvorix.android.ui.dialog.AppInfoDialog(activity, entry).show();
    }

    // Back from a list (app://system) goes up to the apps' root through loadFromParams, so that its
    // label and space usage follow the list shown.
    @Override
    public FsEntry goUp() {
        // A null parent means there is nothing above this list: nothing is opened and null goes
        // back to the caller.
        FsEntry parent = resolveTargetFile();
        if(parent != null) {
            navigateTo(parent.getPath());
        }
        return parent;
    }

    @Override
    public void setViewMode(int position) {
        super.setViewMode(position);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void loadFromParams(FsEntry file , TypedMap extras) {
        // Starts at 7, which only the generic app-category branch keeps. Codes: app manager 1,
        // user apps or apps root 2, system 3, SD card 4, backup 5, APK 6, anything else 0.
        int category = 7;
        // The app manager always uses view mode 7, while other paths take theirs from
        // ViewTypeResolver; setViewMode runs only when the mode actually changes.
        if(FileUtils.isAppManagerPath(file.getDisplayPath())) {
            if(getGridType() != 7) {
                setViewMode(7);
            }

            currentLabel = getString(R.string.app_manager_title);
            labelView.setText(currentLabel);
            category = 1;
        } else {
            int viewType = ViewTypeResolver.getViewType(context, file.getDisplayPath());
            if(getGridType() != viewType) {
                setViewMode(viewType);
            }

            // Tests run in order and the first match wins, so a path that passes several checks
            // gets the earliest category.
            if(FileUtils.isUserAppPath(file.getDisplayPath()) || FileUtils.isAppRootPath(file.getDisplayPath())) {
                category = 2;

                currentLabel = getString(R.string.app_category_user);
                labelView.setText(currentLabel);
            } else if(FileUtils.isSystemAppPath(file.getDisplayPath())) {
                category = 3;

                currentLabel = getString(R.string.app_category_system);
                labelView.setText(currentLabel);
            } else if(FileUtils.isSdCardAppPath(file.getDisplayPath())) {
                category = 4;

                currentLabel = getString(R.string.app_category_sdcard);
                labelView.setText(currentLabel);
            } else if(FileUtils.isBackupAppPath(file.getDisplayPath())) {
                // Backup, APK and generic category paths leave the title unchanged, so it keeps
                // whatever label was shown before.
                category = 5;
            } else if(FileUtils.isApkPath(file.getDisplayPath())) {
                category = 6;
            } else if(FileUtils.isAppCategoryPath(file.getDisplayPath())) {
                // keeps category 7
            } else {
                category = 0;
            }
        }
        // setupView ran before the page had a path: the space usage is hidden on each system app list here.
        UiHelper.findView(getAddressBarContainer(), R.id.space_usage_bottom_panel).setVisibility(FileUtils.isSystemAppPath(file.getDisplayPath()) ? View.GONE : View.VISIBLE);
        // The category is reported before base loading starts.
        logListStat(category);
        super.loadFromParams(file, extras);
    }

    @Override
    protected void onListUpdated(ListState dataSet, List<FsEntry> list) {
        super.onListUpdated(dataSet, list);

        // Messages appear only on the app manager path. While loading, the loading text shows;
        // once loaded with no entries in the base list, the empty text shows.
        if(FileUtils.isAppManagerPath(currentEntry.getDisplayPath())) {
            if(dataSet.isLoading) {
                showMessage(R.string.app_manager_loading);
            } else if(entries.size() == 0) {
                showMessage(R.string.app_manager_empty);
            }
        }
    }

    @Override
    public void onDataLoaded(List<FsEntry> sortedList) {
        // Each finished load is followed by a refresh, after the base page has taken the sorted
        // list.
        super.onDataLoaded(sortedList);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setupView() {
        View panelView = getAddressBarContainer();
        // Without an address bar container nothing is built and labelView stays null.
        if(panelView != null) {
            panelView.setVisibility(View.VISIBLE);
            HorizontalScrollView panel = (HorizontalScrollView) panelView.findViewById(R.id.scrollView);
            // Hides the scrolling path strip, which the category title replaces.
            panel.setVisibility(View.GONE);

            LinearLayout labelLayout = (LinearLayout) findView(R.id.ll_in_ls_panel);
            LinearLayout buttonsLayout = (LinearLayout) findView(R.id.ll_ls_title_buttons);
            labelView = (TextView) panelView.findViewById(R.id.ls_title_label);
            arrowView = (ImageView) findView(R.id.ls_title_arrow);

            // 180 degrees marks the popup as closed; togglePopup turns the arrow to 0 on open and
            // the dismiss listener turns it back.
            ViewCompat.setRotation(arrowView, 180f);
            labelLayout.setVisibility(View.VISIBLE);
            buttonsLayout.setFocusable(true);
            buttonsLayout.setBackgroundResource(R.drawable.app_category_bg);
            // A rebuilt bar keeps the last title; on the first build the user-apps title is shown.
            if(currentLabel != null) {
                labelView.setText(currentLabel);
            } else {
                labelView.setText(context.getString(R.string.app_category_user));
            }

            buttonsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePopup(v);
                }
            });

            // The analysis panel is hidden on app pages; space usage is shown in its place.
            View panelAnalysis = UiHelper.findView(panelView, R.id.earth_panel);
            panelAnalysis.setVisibility(View.GONE);

            LinearLayout spaceUsage = (LinearLayout) UiHelper.findView(panelView, R.id.space_usage_bottom_panel);
            spaceUsage.setVisibility(View.VISIBLE);

            ImageView spaceUsageIcon = (ImageView) UiHelper.findView(panelView, R.id.space_usage_bottom_img);
            TextView spaceUsageLabel = (TextView) UiHelper.findView(panelView, R.id.space_usage_bottom_query);
            // showUsage takes a FileExplorerActivity, so when the context isn't one it falls back
            // to the current one reported by FileExplorerActivity.
            if(context instanceof FileExplorerActivity) {
                UiHelper.showUsage((FileExplorerActivity) context, spaceUsageLabel, spaceUsageIcon, StorageConfig.getCurrentPath());
            } else {
                UiHelper.showUsage(FileExplorerActivity.getCurrentActivity(), spaceUsageLabel, spaceUsageIcon, StorageConfig.getCurrentPath());
            }

            spaceUsage.setFocusable(true);
            spaceUsage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses currentPath at click time, not at build time. If reporting the event
                    // fails, the error is printed and the analysis already started goes on.
                    AnalysisCtrl.getInstance().startAnalysis(currentPath, null);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("category", "app");
                        StatisticsManager.getInstance().reportEvent("analyze_address_click", jsonObject);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Space usage is hidden on the system app path and shown everywhere else, including
            // when currentPath is null (as it is here, at first: loadFromParams sets it per path).
            if(currentPath != null && FileUtils.isSystemAppPath(currentPath)) {
                spaceUsage.setVisibility(View.GONE);
            } else {
                spaceUsage.setVisibility(View.VISIBLE);
            }
        }
    }

    private void togglePopup(View anchorView) {
        // On the first tap createPopup both builds and shows the window; later taps only show it
        // again. Either way the arrow turns to 0.
        if(categoryPopup == null) {
            createPopup(anchorView);
        } else {
            categoryPopup.showAsDropDown(anchorView);
        }

        ViewCompat.setRotation(arrowView, 0f);
    }

    private void createPopup(View anchorView) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View popLayout = inflater.inflate(R.layout.app_category_popup, null);
        CategoryAdapter categoryAdapter = new CategoryAdapter(context);
        ListView categoryView = (ListView) popLayout.findViewById(R.id.category_list_view);
        categoryView.setAdapter(categoryAdapter);
        // 200 dp converted to pixels for this screen's density; the height wraps the list.
        categoryPopup = new PopupWindow(popLayout, DensityUtil.convertDpToPx(context, 200.0F), ActionBar.LayoutParams.WRAP_CONTENT);
        Drawable bg = context.getResources().getDrawable(R.drawable.analysis_popup_background);
        // PopupWindow needs a background drawable on older platform versions for outside touches
        // to dismiss it, which setOutsideTouchable asks for.
        categoryPopup.setBackgroundDrawable(bg);
        categoryPopup.setOutsideTouchable(true);
        categoryPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        categoryPopup.update();
        categoryPopup.setTouchable(true);
        // Focusable lets the popup take key events such as back, which closes it.
        categoryPopup.setFocusable(true);
        categoryPopup.showAsDropDown(anchorView);

        categoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                CategoryAdapter.CategoryItem item = (CategoryAdapter.CategoryItem) adapterView.getAdapter().getItem(position);
                // Dismissing first also runs the dismiss listener, so the arrow resets even when
                // the same category is picked again.
                categoryPopup.dismiss();
                // Picking the category already shown only closes the popup.
                if(!item.path.equals(currentPath)) {
                    NamedFileEntry categoryEntry = new NamedFileEntry(item.path);
                    // The title changes at once, before the load; loadFromParams may set it again
                    // from the opened path.
                    currentLabel = item.label;
                    labelView.setText(currentLabel);

                    logPickStat(position);
                    openEntry(categoryEntry);
                }
            }
        });

        categoryPopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal (outside tap, back or row pick), so the arrow always
                // returns to its closed position.
                ViewCompat.setRotation(arrowView, 180f);
            }
        });
    }
}
