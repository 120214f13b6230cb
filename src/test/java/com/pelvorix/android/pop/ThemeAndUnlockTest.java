package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.view.Menu;
import android.widget.ListView;

import com.pelvorix.android.pop.app.scene.show.dialog.SceneDialogActivity;
import com.pelvorix.android.ui.adapter.ListAdapter_NewNavi;
import com.pelvorix.android.ui.theme.ModifyThemeActivity;
import com.pelvorix.android.ui.theme.ThemeActivity;
import com.pelvorix.android.ui.theme.ThemeActivityTest;
import com.pelvorix.android.ui.theme.ThemeFolderActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.NaviListView;
import com.pelvorix.stubs.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ThemeAndUnlockTest {
   @Before
   @After
   public void forgetSingletons() throws Exception {
      new ThemeActivityTest().forgetThemeManager();
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   // The drawer's entry of the tools group at child, opened.
   static Activity openTool(int child) throws Exception {
      return openTool(LauncherTest.launch(), child);
   }

   static Activity openTool(Activity main, int child) throws Exception {
      main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
      NaviListView drawer = (NaviListView) main.findViewById(R.id.navi_explistview);
      ((ListAdapter_NewNavi) drawer.getExpandableListAdapter()).getChildView(3, child, true, null, drawer).performClick();
      ShadowLooper.idleMainLooper();
      android.content.Intent opened = shadowOf(main).getNextStartedActivity();
      return Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
   }

   // The row of the page's list that shows the name, or null.
   private static View row(RecyclerView rows, String name) {
      for (int i = 0; i < rows.getChildCount(); i++) {
         java.util.List<String> texts = new java.util.ArrayList<>();
         LauncherTest.collectTexts(rows.getChildAt(i), texts);
         if (texts.contains(name)) {
            return rows.getChildAt(i);
         }
      }
      return null;
   }

   // Drawer > Themes: the app's own theme's picture opens its settings; its folder colour, picked and applied, is
   // the folder icon, which the folders shown in the main window take once the screens have closed.
   @Test
   public void themeFolderColourIsChosenFromTheThemeList() throws Exception {
      new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Zfolder").mkdirs();
      com.pelvorix.android.pop.view.FileExplorerActivity main = (com.pelvorix.android.pop.view.FileExplorerActivity) LauncherTest.launch();
      RecyclerView rows = main.getCurrentPage().getRecyclerView();
      for (int i = 0; i < 20 && row(rows, "Zfolder") == null; i++) {
         rows.scrollBy(0, 200);
      }
      Activity themes = openTool(main, 1);
      ListView list = (ListView) themes.findViewById(R.id.apk_list);
      list.getAdapter().getView(0, null, list).findViewById(R.id.theme_icon).performClick();
      ShadowLooper.idleMainLooper();
      Intent toModify = shadowOf(themes).getNextStartedActivity();
      Activity modify = Robolectric.buildActivity(ModifyThemeActivity.class, toModify).setup().get();
      ((ListView) ((android.view.ViewGroup) modify.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
      Intent toColours = shadowOf(modify).getNextStartedActivity();
      ThemeFolderActivity colours = Robolectric.buildActivity(ThemeFolderActivity.class, toColours).setup().get();
      ListView choices = (ListView) colours.findViewById(R.id.list);
      choices.getAdapter().getView(2, null, choices).performClick();
      Menu menu = new RoboMenu(colours);
      colours.onCreateOptionsMenu(menu);
      try {
         colours.onOptionsItemSelected(menu.findItem(1000));
         assertEquals(R.drawable.fav_green_folder, ThemeManager.getInstance().getFolderIconId());
         // each screen hands its result to the one that opened it, the themes screen to the main window
         shadowOf(modify).receiveResult(toColours, shadowOf(colours).getResultCode(), null);
         shadowOf(themes).receiveResult(toModify, shadowOf(modify).getResultCode(), null);
         themes.finish();
         shadowOf(main).receiveResult(new Intent(main, ThemeActivity.class), shadowOf(themes).getResultCode(), null);
         for (int i = 0; i < 500 && main.getCurrentPage().isRefreshing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
         }
         android.widget.ImageView icon = (android.widget.ImageView) row(rows, "Zfolder").findViewById(R.id.item_icon);
         assertEquals(R.drawable.fav_green_folder, shadowOf(icon.getDrawable()).getCreatedFromResId());
      } finally {
         AppState.getInstance().putString("folder_icon_" + themes.getPackageName(), null);
      }
   }

   // Drawer > Unlock: with no ad watched, SMB2 and the themes are locked there as on the Themes screen; the summer theme's offer, its ad served, unlocks it on both.
   @Test
   public void unlockScreenAndThemesReadOneState() throws Exception {
      java.io.File root = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "ads");
      new java.io.File(root, "dcmobile").mkdirs();
      java.nio.file.Files.write(new java.io.File(root, "dcmobile/11718.json").toPath(), "{\"title\": \"Sun cream\"}".getBytes());
      LoopbackServer server = new LoopbackServer(root);
      System.setProperty("dcmobile.server", server.getBaseUrl());
      try {
         Activity unlock = openTool(2);
         RecyclerView cards = (RecyclerView) unlock.findViewById(R.id.unlock_card_list);
         cards.measure(0, 0);
         cards.layout(0, 0, 480, 2000);
         // display order: nomedia, SMB2, summer, dawn, dark
         for (int card = 1; card < 5; card++) {
            assertEquals(View.VISIBLE, cards.findViewHolderForAdapterPosition(card).itemView.findViewById(R.id.icon_badge).getVisibility());
         }
         cards.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.button_card_view).performClick();
         Intent offer = null;
         for (int i = 0; i < 100 && offer == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            offer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
         }
         Robolectric.buildActivity(SceneDialogActivity.class, offer).setup();
         ShadowDialog.getLatestDialog().findViewById(R.id.scene_button).performClick();
         ShadowLooper.idleMainLooper();

         cards.layout(0, 0, 480, 2000);
         assertEquals(View.VISIBLE, cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon_badge).getVisibility());
         Button summer = (Button) cards.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.button_card_view);
         assertEquals(unlock.getString(R.string.open_setting), summer.getText().toString());
         summer.performClick();
         Activity themes = Robolectric.buildActivity(ThemeActivity.class, shadowOf(unlock).getNextStartedActivity()).setup().get();
         ListView list = (ListView) themes.findViewById(R.id.apk_list);
         String unlockLabel = themes.getString(R.string.unlock_unlock);
         // rows: own theme, dawn, dark, summer
         assertEquals(unlockLabel, ((Button) list.getAdapter().getView(2, null, list).findViewById(R.id.action_button)).getText().toString());
         assertNotEquals(unlockLabel, ((Button) list.getAdapter().getView(3, null, list).findViewById(R.id.action_button)).getText().toString());
      } finally {
         System.clearProperty("dcmobile.server");
         server.stop();
         // the settings object and the unlock offers' ads outlive the test's application
         AppState.getInstance().putBoolean("lock_summer_theme_TotalAdUnlock", false);
         java.lang.reflect.Field offers = com.pelvorix.android.pop.app.unlock.UnlockManager.class.getDeclaredField("instance");
         offers.setAccessible(true);
         offers.set(null, null);
      }
   }
}
