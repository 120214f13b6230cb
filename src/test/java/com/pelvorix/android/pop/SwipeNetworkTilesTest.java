package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.dianxinos.lazyswipe.SwipeSettingActivity;
import com.pelvorix.android.pop.app.PopPreferenceActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.adapter.ListAdapter_NewNavi;
import com.pelvorix.android.ui.navigation.NavigationDrawerControllerTest;
import com.pelvorix.android.ui.view.NaviListView;

import java.util.ArrayList;
import java.util.List;

import app.filetask.SceneSchedulerTest;
import app.filetask.SwipePanelTest;
import app.filetask.TriggerModeSdkDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The swipe panel from the launcher: its Wi-Fi and mobile data tiles, its floating button. */
@RunWith(RobolectricTestRunner.class)
public class SwipeNetworkTilesTest {

   @After
   public void tearDown() throws Exception {
      SceneSchedulerTest.forgetStatsSingletons();
   }

   // Swipe, switched on in the settings, puts its corner over the apps; an upward swipe there opens
   // the panel, whose Wi-Fi tile switches Wi-Fi off, and whose mobile data tile, which this system
   // lets no app switch, opens the data settings.
   @Test
   public void panelFromTheSettingsSwitchesWifiAndOffersMobileData() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
      wifi.setWifiEnabled(true);
      ShadowWindowManagerImpl windows = openPanel((FileExplorerActivity) LauncherTest.launch());
      List<GridView> grids = new ArrayList<>();
      for (View window : windows.getViews()) {
         SwipePanelTest.collectGrids(window, grids);
      }
      GridView tiles = grids.get(0);
      SwipePanelTest.tap(tiles, SwipePanelTest.indexOfKey(tiles, "wifi"));
      assertFalse(wifi.isWifiEnabled());
      SwipePanelTest.tap(tiles, SwipePanelTest.indexOfKey(tiles, "mobile_data"));
      assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
   }

   // Swipe settings > Trigger mode > float helper only: a long press on the floating button offers
   // the modes again; corner only, picked there, takes the button away and closes the choice.
   @Test
   public void floatHelperChoiceOfCornerOnlyTakesTheButtonAway() throws Exception {
      ShadowWindowManagerImpl windows = openPanel((FileExplorerActivity) LauncherTest.launch(), 2);
      ShadowDialog.getLatestDialog().findViewById(com.dianxinos.lazyswipe.R.id.float_helper_only_radio).performClick();
      View helper = windows.getViews().get(windows.getViews().size() - 1);
      helper.performLongClick();
      Dialog choice = ShadowDialog.getLatestDialog();
      assertTrue(choice instanceof TriggerModeSdkDialog);
      choice.findViewById(com.dianxinos.lazyswipe.R.id.trigger_from_bottom_only_radio).performClick();
      assertFalse(choice.isShowing());
      assertFalse(windows.getViews().contains(helper));
   }

   /** Switches swipe on in the settings (then taps the rows given) and opens the panel by an upward swipe in its corner. */
   static ShadowWindowManagerImpl openPanel(FileExplorerActivity activity, int... rowsTapped) {
      activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
      NavigationDrawerControllerTest.settle(activity);
      NaviListView drawer = (NaviListView) activity.findViewById(R.id.navi_explistview);
      ((ListAdapter_NewNavi) drawer.getExpandableListAdapter()).getChildView(3, 0, false, null, drawer).performClick();
      NavigationDrawerControllerTest.settle(activity);
      PreferenceActivity settings = Robolectric.buildActivity(PopPreferenceActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
      ListView rows = settings.getListView();
      int swipe = 0;
      while (rows.getAdapter().getItem(swipe) != settings.findPreference("swipe_settings")) {
         swipe++;
      }
      rows.performItemClick(null, swipe, 0);
      Activity swipeSettings = Robolectric.buildActivity(SwipeSettingActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
      rows = (ListView) ((ViewGroup) swipeSettings.findViewById(android.R.id.content)).getChildAt(0);
      rows.getAdapter().getView(1, null, rows).performClick();
      for (int row : rowsTapped) {
         rows.getAdapter().getView(row, null, rows).performClick();
      }

      ShadowWindowManagerImpl windows = Shadow.extract(activity.getApplication().getSystemService(Context.WINDOW_SERVICE));
      View corner = windows.getViews().get(windows.getViews().size() - 1);
      long now = SystemClock.uptimeMillis();
      corner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 600, 0));
      corner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 400, 0));
      return windows;
   }
}
