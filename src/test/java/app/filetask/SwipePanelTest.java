package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dianxinos.lazyswipe.SwipeApp;
import com.dianxinos.lazyswipe.R;
import com.dianxinos.lazyswipe.SwipeSettingActivity;
import com.dianxinos.lazyswipe.ad.GiftBox;
import com.dianxinos.lazyswipe.ui.SwipeUiController;
import com.duapps.search.ui.act.SearchFragmentActivity;
import com.pelvorix.stubs.LoopbackServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The swipe panel opens with its tiles, which switch the device's settings or open the search with
 * the server's hot words, and the installed apps, which it launches.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipePanelTest {
   private Application app;

   @Before
   public void setUp() {
      app = RuntimeEnvironment.getApplication();
      ShadowPackageManager pm = shadowOf(app.getPackageManager());
      for (String pkg : new String[] {"com.example.mail", "com.example.maps", "com.example.notes"}) {
         ComponentName main = new ComponentName(pkg, pkg + ".Main");
         pm.addActivityIfNotPresent(main);
         IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
         filter.addCategory(Intent.CATEGORY_LAUNCHER);
         pm.addIntentFilterForActivity(main, filter);
      }
   }

   public static void collectGrids(View view, List<GridView> grids) {
      if (view instanceof GridView) {
         grids.add((GridView) view);
      } else if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            collectGrids(((ViewGroup) view).getChildAt(i), grids);
         }
      }
   }

   private List<GridView> openPanel() {
      SwipeApp.getInstance().show();
      List<GridView> grids = new ArrayList<>();
      ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
      for (View root : windows.getViews()) {
         collectGrids(root, grids);
      }
      return grids;
   }

   public static int indexOfKey(GridView grid, Object key) {
      List<Object> keys = new ArrayList<>();
      for (int i = 0; i < grid.getAdapter().getCount(); i++) {
         keys.add(((ContentItem) grid.getAdapter().getItem(i)).getKey());
      }
      assertTrue(keys.toString(), keys.contains(key));
      return keys.indexOf(key);
   }

   public static void tap(GridView grid, int position) {
      grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
   }

   @Test
   public void wifiTileTogglesWifi() {
      WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
      wifi.setWifiEnabled(false);
      GridView tiles = openPanel().get(0);
      tap(tiles, indexOfKey(tiles, "wifi"));
      assertTrue(wifi.isWifiEnabled());
      tiles = openPanel().get(0);
      tap(tiles, indexOfKey(tiles, "wifi"));
      assertFalse(wifi.isWifiEnabled());
   }

   @Test
   public void panelListsInstalledAppsAndLaunchesOne() {
      List<GridView> grids = openPanel();
      GridView apps = grids.get(grids.size() - 1);
      tap(apps, indexOfKey(apps, "com.example.maps"));
      Intent started = shadowOf(app).getNextStartedActivity();
      assertEquals("com.example.maps", started.getComponent().getPackageName());
      assertFalse(SwipeUiController.getInstance(app).isPanelShowing());
   }

   @Test
   public void searchTileOpensSearchWithHotWordsFromTheServer() throws Exception {
      File root = new File(app.getCacheDir(), "hotwords");
      root.mkdirs();
      try (FileWriter json = new FileWriter(new File(root, "hotwords.json"))) {
         json.write("{\"response\": {\"datas\": {\"hotWords\": [\"maps\", \"mail\", \"news\", \"music\", \"video\", \"games\", \"notes\"]}}}");
      }
      LoopbackServer server = new LoopbackServer(root);
      System.setProperty("swipe.hotwords.url", server.getBaseUrl() + "/hotwords.json");
      try {
         GridView tiles = openPanel().get(0);
         tap(tiles, indexOfKey(tiles, "search"));
         Intent started = shadowOf(app).getNextStartedActivity();
         assertEquals(SearchFragmentActivity.class.getName(), started.getComponent().getClassName());

         Activity search = Robolectric.buildActivity(SearchFragmentActivity.class, started).setup().get();
         List<TextView> words = new ArrayList<>();
         for (int i = 0; i < 100 && words.size() < 7; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            words.clear();
            collectWords(search.getWindow().getDecorView(), words);
         }
         assertEquals(7, words.size());
         words.get(2).performClick();
         Intent query = shadowOf(app).getNextStartedActivity();
         assertEquals(Intent.ACTION_WEB_SEARCH, query.getAction());
         assertEquals("news", query.getStringExtra(SearchManager.QUERY));
      } finally {
         System.clearProperty("swipe.hotwords.url");
         server.stop();
      }
   }

   /** In the swipe settings, turning swipe off takes effect only once confirmed. */
   @Test
   public void settingsTurnSwipeOffOnceConfirmed() {
      SwipeApp.getInstance().setSwipeEnabled(true);
      Activity settings = Robolectric.buildActivity(SwipeSettingActivity.class).setup().get();
      ListView rows = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
      rows.getAdapter().getView(1, null, rows).performClick();
      assertTrue(AppSettings.getInstance().isSwipeEnabled());
      ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      ShadowLooper.idleMainLooper();
      assertFalse(AppSettings.getInstance().isSwipeEnabled());
   }

   /** The score tapped in the gift box is reported, with the address typed in its two-step form, to the stats server. */
   @Test
   public void slotScoreReportReachesTheStatsServer() throws Exception {
      LoopbackServer server = new LoopbackServer(app.getCacheDir());
      app.getSharedPreferences("remote_config", 0).edit().putString("server_url", server.getBaseUrl() + "/slot").commit();
      try {
         ((ViewGroup) new GiftBox(app).getView()).getChildAt(1).performClick();
         SlotScoreReportDialog form = (SlotScoreReportDialog) ShadowDialog.getLatestDialog();
         ((EditText) form.findViewById(R.id.swipe_slot_score_edit)).setText("me@example.com");
         form.findViewById(R.id.swipe_slot_score_btn_commit).performClick();
         form.findViewById(R.id.swipe_slot_score_btn_commit).performClick();
         for (int i = 0; i < 100 && server.getPosts().isEmpty(); i++) {
            Thread.sleep(50);
         }
         assertEquals("/slot", server.getPosts().get(0).path);
         assertTrue(server.getPosts().get(0).body, server.getPosts().get(0).body.contains("c=me%40example.com"));
      } finally {
         server.stop();
      }
   }

   private static void collectWords(View view, List<TextView> words) {
      if (view instanceof TextView && !(view instanceof EditText)) {
         words.add((TextView) view);
      } else if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            collectWords(((ViewGroup) view).getChildAt(i), words);
         }
      }
   }
}
