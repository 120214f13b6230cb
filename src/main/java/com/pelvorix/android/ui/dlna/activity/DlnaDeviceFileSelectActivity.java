/*
 * Lets the user browse files on the DLNA device that is current in DlnaManager, in two tabs backed
 * by a ViewPager. start stores the device in the DlnaManager singleton before launching, and
 * onCreate reads it back from there, so the device passes through shared state rather than through
 * the intent. onCreate either reuses the two list fragments restored under the pager's tags or
 * creates new ones, gives each the device, and hands them to the adapter. Page changes update
 * currentFragment and call its onShown. Back with an empty back stack and Up both leave through
 * exitToExplorer.
 */
package com.pelvorix.android.ui.dlna.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.dlna.DlnaManager;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.filetransfer.FileTransferPagerAdapter;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.AppLog;

import app.filetask.BaseActivity;
import app.filetask.BaseListFragment;
import app.filetask.DlnaDevice;
import app.filetask.DlnaPrimaryListFragment;
import app.filetask.DlnaSecondaryListFragment;

import java.util.ArrayList;
import java.util.List;

public class DlnaDeviceFileSelectActivity extends BaseActivity implements BaseListFragment.Listener {
    private String logTag = "tag";

    protected Toolbar toolbar;
    private ActionBar actionBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    public FileTransferPagerAdapter pagerAdapter;
    /**
     * The two list fragments in tab order: index 0 is the primary list and index 1 the secondary.
     * Pager positions index straight into this list because the adapter is built from it.
     */
    private final List<BaseListFragment> fragments = new ArrayList<>();

    private DlnaDevice device;

    /**
     * The fragment on the visible page. It starts as index 0 and follows onPageSelected, and its
     * content holder is reset in onResume and onDestroy.
     */
    public BaseListFragment currentFragment;

    // Tag under which the pager adapter stores its fragments
    private String getFragmentTag(long id) {
        return "android:switcher:" + R.id.filetransfer_choose_pager + ":" + id;
    }

    /**
     * The device goes into DlnaManager instead of the intent, and it is set before startActivity
     * so that onCreate finds it there.
     */
    public static void start(Context context, DlnaDevice device) {
        DlnaManager.getInstance().setCurrentDevice(device);
        Intent it = new Intent(context, DlnaDeviceFileSelectActivity.class);
        context.startActivity(it);
    }

    private void hideHint(){
        TextView hintView = (TextView)(findViewById(R.id.transfer_file_select_hint));
        hintView.setVisibility(View.GONE);
    }

    /**
     * Sends an open FileExplorerActivity to the DLNA device root before finishing. If no instance
     * exists, the activity only finishes.
     */
    private void exitToExplorer() {
        FileExplorerActivity fileExplorerActivity = FileExplorerActivity.getInstance();
        if (fileExplorerActivity != null) {
            fileExplorerActivity.browseTo("dlna_device://");
        }
        finish();
    }

    @Override
    public void onSelectionChanged() {

    }

    @Override
    public void updateConfirmText(int checkedCount) {
        AppLog.debug(logTag, "TransferFileSelectActivity update confirmbth text");
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        // With no fragment transactions on the back stack, back leaves for the explorer. Otherwise
        // only the top transaction is undone and the activity stays open.
        if (manager.getBackStackEntryCount() == 0) {
            exitToExplorer();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlna_file_select_activity);
        this.setTitle(this.getString(R.string.dlna));
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        hideHint();

        tabLayout = (TabLayout) findViewById(R.id.filetransfer_tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Read from the same DlnaManager slot that start filled.
        device = DlnaManager.getInstance().getCurrentDevice();

        List<String> titles = new ArrayList<String>();
        titles.add(this.getResources().getString(R.string.filetransfer_tab_media));
        titles.add(this.getResources().getString(R.string.file));

        for (String title : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }

        viewPager = (ViewPager) findViewById(R.id.filetransfer_choose_pager);

        FragmentManager fragmentManager = getSupportFragmentManager();
        DlnaPrimaryListFragment dlnaPrimaryListFragment;
        DlnaSecondaryListFragment dlnaSecondaryListFragment;

        // After recreation, the fragments are looked up under the tags built for ids 0 and 1
        // instead of being created again.
        if (savedInstanceState != null) {
            dlnaPrimaryListFragment = (DlnaPrimaryListFragment) fragmentManager.findFragmentByTag(getFragmentTag(0));
            dlnaSecondaryListFragment = (DlnaSecondaryListFragment) fragmentManager.findFragmentByTag(getFragmentTag(1));
        } else {
            dlnaPrimaryListFragment = new DlnaPrimaryListFragment();
            dlnaSecondaryListFragment = new DlnaSecondaryListFragment();
        }

        // The device is set on restored fragments as well as new ones, because it is read from
        // DlnaManager on every onCreate.
        dlnaPrimaryListFragment.setDevice(device);
        dlnaSecondaryListFragment.setDevice(device);

        fragments.add(dlnaPrimaryListFragment);
        fragments.add(dlnaSecondaryListFragment);

        pagerAdapter = new FileTransferPagerAdapter(fragmentManager, fragments, titles);
        // A limit of 1 keeps the neighbouring page alive, so with two tabs both fragments stay in
        // memory.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        // Set here because the listener is added after the adapter, so it never reports the first
        // page.
        currentFragment = fragments.get(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // The position indexes the same list the adapter was given, so position 1 is the
                // secondary fragment.
                currentFragment = fragments.get(position);
                currentFragment.onShown();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clears the visible fragment's content holder before teardown. Both null checks allow for
        // a fragment that has no holder.
        if (this.currentFragment != null && this.currentFragment.getContentHolder() != null) {
            this.currentFragment.getContentHolder().reset();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like back on an empty stack and returns to the explorer, instead of the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            exitToExplorer();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        // The holder is reset before super.onResume, so the fragment starts each resume from a
        // reset holder.
        if (this.currentFragment != null && this.currentFragment.getContentHolder() != null) {
            this.currentFragment.getContentHolder().reset();
        }

        super.onResume();
    }

    @Override
    protected boolean useCustomTheme() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Relies on actionBar having been set in onCreate. It re-applies the tinted up indicator
        // each time the activity starts.
        actionBar.setHomeAsUpIndicator(ThemeManager.getInstance().getTintedDrawable(getThemeContext(), R.color.actionbar_up_indicator));
    }
}
