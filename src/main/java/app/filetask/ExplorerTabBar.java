/*
 * Drives the explorer's top tab strip, with one TabLayout tab per window in the host activity's
 * TabPageList, plus buttons for the drawer, tab switching, disk analysis and premium. Each tab's
 * custom view is wired by a TabViewHolder that stores itself as the tab's tag. A click on that
 * view styles the tab as selected, records selectedIndex and calls onTabChanged. TabLayout's
 * selection callbacks route back into that same click, and unselection restyles the tab through
 * its tag. Tabs are added unselected, so only updateSelection makes the first selection; on TV
 * builds a repeating Handler task keeps the focused tab highlighted.
 */
package app.filetask;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.Analytics;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.ui.dialog.AppPromptHelper;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.util.UiHelper;
import com.pelvorix.android.view.AnalysisView;

/**
 * Subclasses supply onTabChanged, reached after a tab's view is clicked or selected, and
 * onTabClicked, reached from a tab's close button.
 */
public abstract class ExplorerTabBar implements TabLayout.OnTabSelectedListener {

    private Activity activity;
    private TabLayout tabLayout;

    /**
     * Position of the last selected tab, -1 until updateSelection or a tab click sets it. The
     * close button reports this value, which matches its own tab because only the selected tab
     * shows a close button.
     */
    private int selectedIndex = -1;

    private Handler handler;

    private View leftArrow;
    private View rightArrow;
    private ImageView homeIcon;

    /**
     * Left padding for the selected tab's focus view, read from tab_text_size in populateTabs; it
     * stays 0 until tabs are first populated.
     */
    private int selectedPadding;

    /**
     * Left and right padding for unselected tabs, read from tab_page_padding.
     */
    private int unselectedPadding;

    private ImageView toggleIcon;

    private View menuButton;

    private final View premiumButton;

    public ExplorerTabBar(final Activity activity) {
        handler = new Handler();
        this.activity = activity;
        tabLayout = (TabLayout) activity.findViewById(R.id.tab_layout);

        leftArrow = activity.findViewById(R.id.tab_bar_left);
        premiumButton = activity.findViewById(R.id.tab_bar_premium);
        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ExplorerTabBar.this.activity instanceof FileExplorerActivity) {
                    String path = ((FileExplorerActivity) ExplorerTabBar.this.activity).getCurrentPath();
                    // Opens the premium page only from home or local paths, the same cases in
                    // which updatePremiumVisibility can show the button; any other path does
                    // nothing.
                    if (FileUtils.isHomePath(path)) {
                        Navigator.openPremiumPage(ExplorerTabBar.this.activity, 7, TraceRoute.create("Home", "PremiumPage"));
                    } else if (FileUtils.isLocalPath(path)) {
                        Navigator.openPremiumPage(ExplorerTabBar.this.activity, 10, TraceRoute.create("Local","PremiumPage"));
                    }

                }
            }
        });
        rightArrow = activity.findViewById(R.id.tab_bar_switch);

        homeIcon = (ImageView) activity.findViewById(R.id.tab_bar_menu);

        homeIcon.setImageDrawable(ThemeManager.getInstance().getTintedDrawable(R.drawable.tab_icon_home, R.color.tab_icon_color));
        homeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ExplorerTabBar.this.activity instanceof FileExplorerActivity) {
                    ((FileExplorerActivity) ExplorerTabBar.this.activity).openLeftDrawer();
                }
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ExplorerTabBar.this.activity instanceof FileExplorerActivity) {
                    ((FileExplorerActivity) ExplorerTabBar.this.activity).onTabSwitchClicked();
                    // Analytics counts a switch click only when the current page is a
                    // TabPageFragment.
                    if (((FileExplorerActivity) ExplorerTabBar.this.activity).getCurrentPage() instanceof TabPageFragment) {
                        Analytics.reportTabSwitchClick(ExplorerTabBar.this.activity);
                    }
                }

            }
        });

        menuButton = activity.findViewById(R.id.tab_bar_analysis);
        toggleIcon = (ImageView) activity.findViewById(R.id.toggleIcon);
        // The icon reflects a persisted flag: tab_toggle_a until the analysis button has ever been
        // clicked, tab_toggle_b afterward.
        if (!AppSettings.getInstance().isAnalysisClicked()) {
            toggleIcon.setImageResource(R.drawable.tab_toggle_a);
        } else {
            toggleIcon.setImageResource(R.drawable.tab_toggle_b);
        }
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is stored before the page check, so any click switches the icon for
                // good, even when no analyzer opens.
                AppSettings.getInstance().setAnalysisClicked(true);
                toggleIcon.setImageResource(R.drawable.tab_toggle_b);

                if (ExplorerTabBar.this.activity instanceof FileExplorerActivity && ((FileExplorerActivity) ExplorerTabBar.this.activity).getCurrentPage() instanceof AnalysisView) {
                    new AppPromptHelper().openDiskAnalyzer(ExplorerTabBar.this.activity);
                    return;
                }
            }
        });

        // Set before populateTabs so the selection made there by updateSelection reaches
        // onTabSelected and styles the first tab.
        tabLayout.setOnTabSelectedListener(this);

        populateTabs();

        if (StringUtils.isTv()) {
            // Re-applies the focus background to the focused tab every second.
            Runnable refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // The task reschedules itself only while the activity exists and isn't
                        // finishing, so it stops once the activity ends; an exception thrown
                        // before postDelayed also ends the loop.
                        if (activity != null && !activity.isFinishing() && tabLayout != null) {
                            View hasFocusView = tabLayout.findFocus();
                            View hasSelectFocusView = tabLayout.getFocusedChild();
                            // Highlights only when the strip's direct focused child is itself the
                            // focused view, compared by id.
                            if (hasSelectFocusView != null && hasFocusView != null && hasSelectFocusView.getId() == hasFocusView.getId()) {
                                hasFocusView.setBackgroundResource(R.drawable.selectable_background_dark);
                            }
                            handler.postDelayed(this, 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            handler.post(refreshRunnable);
        }
    }

    /**
     * Moves the strip and indicator to the tab with zero offset; false leaves the selected text
     * state alone.
     */
    private void scrollToTab(TabLayout.Tab tab) {
        tabLayout.setScrollPosition(tab.getPosition(), 0, false);
    }


    protected void populateTabs() {
        selectedPadding = activity.getResources().getDimensionPixelOffset(R.dimen.tab_text_size);
        unselectedPadding = activity.getResources().getDimensionPixelOffset(R.dimen.tab_page_padding);


        // The current index is read first and applied once every tab exists; addTab adds tabs
        // unselected, so no selection callback fires during the loop.
        int selected = getTabPageList().getCurrentIndex();
        for (int i = 0; i < getTabCount(); i++) {
            WindowInfo info = getTabPageList().getPage(i);
            addTab(info);
        }

        updateSelection(selected);
    }

    public abstract void onTabChanged(int position);

    public void onPageScrolled(int position, float positionOffset) {
        if (position < tabLayout.getTabCount() && tabLayout.getTabCount() > 0) {
        }
    }

    /**
     * Selection through TabLayout is forwarded to the custom view's click listener, so selecting a
     * tab and tapping it take the same path to onTabChanged.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.getCustomView() != null) {
            tab.getCustomView().performClick();
        }
    }

    public void addTab(WindowInfo info) {
        TabLayout.Tab tab = tabLayout.newTab();
        int layout = R.layout.tab_filler_layout;
        tab.setCustomView(layout);

        // The holder wires listeners and sets the tag before the tab joins the layout; false keeps
        // the new tab from being selected.
        new TabViewHolder(tab, info).bind();
        tabLayout.addTab(tab, false);
    }

    /**
     * Inserting shifts later tabs right, but selectedIndex is not adjusted here.
     */
    public void addTabAt(WindowInfo info, int position) {
        TabLayout.Tab tab = tabLayout.newTab();
        int layout = R.layout.tab_filler_layout;
        tab.setCustomView(layout);

        new TabViewHolder(tab, info).bind();
        tabLayout.addTab(tab, position, false);
    }

    /**
     * Visible only for home or local paths when premium is enabled in AppConfig and the user isn't
     * premium; hidden in every other case.
     */
    public void updatePremiumVisibility(String path) {
        if (FileUtils.isHomePath(path) || FileUtils.isLocalPath(path)) {
            if (AppConfig.getInstance().isPremiumEnabled() && !AppConfig.getInstance().isPremium()) {
                premiumButton.setVisibility(View.VISIBLE);
            } else {
                premiumButton.setVisibility(View.GONE);
            }
        } else {
            premiumButton.setVisibility(View.GONE);
        }
    }

    protected int getTabCount() {
        return getTabPageList().getCount();
    }

    public abstract void onTabClicked(int position);

    /**
     * Restores the compact look through the holder stored in the tag; tabs without a tag are
     * skipped.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if (tab.getTag() != null) {
            TabViewHolder tabViewHolder = (TabViewHolder) tab.getTag();
            tabViewHolder.deselect();
        }
    }

    public void onResume() {

    }


    /**
     * Resyncs the strip with the list's current window; updateSelection calls select() only if
     * that tab isn't already selected.
     */
    public void refreshSelection() {
        selectedIndex = getTabPageList().getCurrentIndex();
        updateSelection(selectedIndex);
    }

    /**
     * Positions at or above the tab count, or on an empty strip, are ignored.
     */
    public void selectTab(int position) {
        if (position < tabLayout.getTabCount() && tabLayout.getTabCount() > 0) {
            tabLayout.getTabAt(position).select();
        }
    }

    /**
     * Reselecting reruns the click path too, so tapping the current tab calls onTabChanged again.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (tab.getCustomView() != null) {
            tab.getCustomView().performClick();
        }
    }

    /**
     * Binds one tab's custom view to one WindowInfo and owns its selected and unselected styling;
     * refreshTab builds a fresh holder, which replaces the tag and the listeners.
     */
    class TabViewHolder {
        private WindowInfo info;
        public View focusView;
        public ImageView iconView;
        public TextView titleView;
        public ImageView closeView;

        public TabViewHolder(final TabLayout.Tab tab, WindowInfo info) {
            this.info = info;
            final View v = tab.getCustomView();
            focusView = UiHelper.findView(v, R.id.tab_focus);
            iconView = (ImageView) UiHelper.findView(v, R.id.tab_page_title_icon);
            titleView = (TextView) UiHelper.findView(v, R.id.tab_page_title);
            closeView = (ImageView) UiHelper.findView(v, R.id.tab_page_close);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClicked(selectedIndex);
                }
            });

            // Styles the tab at once, then posts the full icon alpha and the scroll so they run
            // after this click is handled.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select();
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewCompat.setAlpha(iconView, 1);
                            scrollToTab(tab);
                        }
                    });
                    // The position is read at click time rather than stored, so it stays correct
                    // after tabs are inserted before this one.
                    selectedIndex = tab.getPosition();
                    onTabChanged(selectedIndex);
                }
            });

            tab.setTag(this);
        }

         public void bind() {
            // Every bound tab starts dimmed at alpha 0.3 and unselected; the click handler later
            // raises the alpha to 1.
            Drawable icon = info.getIcon(activity);
            String title = info.getTitle(activity);
            iconView.setImageDrawable(icon);
             ViewCompat.setAlpha(iconView, 0.3f);
            iconView.setSelected(false);
            focusView.setFocusable(false);
            titleView.setText(title);
            // The home window's tab (the first, which holds the home path, not "#home_page#") never
            // shows its close button. select() hides it again for that tab.
            if (info == getTabPageList().getPage(0)) {
                closeView.setClickable(false);
                closeView.setFocusable(false);
                closeView.setVisibility(View.GONE);
            }

            // The close icon is tinted with the toolbar text color.
            Drawable close = activity.getResources().getDrawable(R.drawable.tab_page_close);
            closeView.setImageDrawable(UiHelper.tintDrawable(activity, close, R.color.toolbar_text_color));
        }

        /**
         * Page 0 is matched by reference, so only that exact WindowInfo keeps its close button
         * hidden; other tabs get a usable close button, with D-pad focus linked between the focus
         * view and it.
         */
        public void select() {
            if (info == getTabPageList().getPage(0)) {
                closeView.setVisibility(View.GONE);
                closeView.setClickable(false);
                closeView.setFocusable(false);
            } else {
                closeView.setVisibility(View.VISIBLE);
                closeView.setClickable(true);
                closeView.setFocusable(true);
                focusView.setNextFocusRightId(R.id.tab_page_close);
                closeView.setNextFocusLeftId(R.id.tab_focus);
            }
            titleView.setVisibility(View.VISIBLE);
            focusView.setBackgroundDrawable(FexApplication.getInstance().getThemeManager().getDrawable(R.drawable.common_toolbar_background));
            // The selected tab gets the themed toolbar background, left padding only, and an icon
            // enlarged to tab_page_icon_big square.
            focusView.setPadding(selectedPadding, 0, 0, 0);
            ViewGroup.LayoutParams params = iconView.getLayoutParams();
            int size = activity.getResources().getDimensionPixelOffset(R.dimen.tab_page_icon_big);
            params.height = size;
            params.width = size;
            iconView.setLayoutParams(params);
            iconView.setSelected(true);
            focusView.setFocusable(true);
        }

        /**
         * Collapses the tab to its icon: title and close hidden, transparent background, icon
         * shrunk to a tab_text_size square.
         */
        public void deselect() {
            titleView.setVisibility(View.GONE);
            closeView.setVisibility(View.GONE);
            closeView.setClickable(false);
            closeView.setFocusable(false);
            focusView.setBackgroundResource(android.R.color.transparent);
            focusView.setPadding(unselectedPadding, 0, unselectedPadding, 0);
            ViewGroup.LayoutParams params = iconView.getLayoutParams();
            int size = activity.getResources().getDimensionPixelOffset(R.dimen.tab_text_size);
            params.height = size;
            params.width = size;
            iconView.setLayoutParams(params);
            iconView.setSelected(false);
            focusView.setFocusable(false);

            // Posted so the icon takes focus after these changes apply, since the focus view has
            // just been made unfocusable.
            iconView.post(new Runnable() {
                @Override
                public void run() {
                    iconView.setFocusable(true);
                    iconView.requestFocus();
                }
            });
            ViewCompat.setAlpha(iconView, 0.3f);
        }
    }

    /**
     * Outside FileExplorerActivity each call returns a new TabPageList, so nothing done to the
     * returned list is kept.
     */
    public TabPageList getTabPageList() {
        if (activity instanceof FileExplorerActivity)
            return ((FileExplorerActivity) activity).getTabPageList();

        return new TabPageList();
    }

    /**
     * Calling select() on an unselected tab makes TabLayout fire onTabUnselected for the old tab
     * and onTabSelected for this one, which leads to onTabChanged.
     */
    public void updateSelection(int position) {
        if (position < tabLayout.getTabCount() && tabLayout.getTabCount() > 0) {
            selectedIndex = position;
            if (!tabLayout.getTabAt(selectedIndex).isSelected()) {
                tabLayout.getTabAt(selectedIndex).select();
            }


        }
    }

    public void showLeftArrow() {
        if (leftArrow != null) {
            leftArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebinds the tab to the window now at that index; bind dims the icon and clears its selected
     * state even when this is the current tab.
     */
    public void refreshTab(int position) {
        if (position < tabLayout.getTabCount() && tabLayout.getTabCount() > 0) {
            WindowInfo newInfo = getTabPageList().getPage(position);
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            TabViewHolder holder = new TabViewHolder(tab, newInfo);
            holder.bind();
        }
    }

    public void hideLeftArrow() {
        if (leftArrow != null) {
            // INVISIBLE rather than GONE keeps the arrow's layout space.
            leftArrow.setVisibility(View.INVISIBLE);
        }
    }

    public void showRightArrow() {
        if (rightArrow != null) {
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    public void hideRightArrow() {
        if (rightArrow != null) {
            rightArrow.setVisibility(View.INVISIBLE);
        }
    }

    public void hideMenu() {
        if (menuButton != null) {
            // GONE removes the analysis button along with its layout space.
            menuButton.setVisibility(View.GONE);
        }
    }
}
