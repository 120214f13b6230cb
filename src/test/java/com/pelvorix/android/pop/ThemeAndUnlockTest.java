package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;
import android.widget.ListView;

import com.pelvorix.android.ui.adapter.ListAdapter_NewNavi;
import com.pelvorix.android.ui.theme.ModifyThemeActivity;
import com.pelvorix.android.ui.theme.ThemeActivity;
import com.pelvorix.android.ui.theme.ThemeActivityTest;
import com.pelvorix.android.ui.theme.ThemeFolderActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.NaviListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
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
      Activity main = LauncherTest.launch();
      main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
      NaviListView drawer = (NaviListView) main.findViewById(R.id.navi_explistview);
      ((ListAdapter_NewNavi) drawer.getExpandableListAdapter()).getChildView(3, child, true, null, drawer).performClick();
      ShadowLooper.idleMainLooper();
      android.content.Intent opened = shadowOf(main).getNextStartedActivity();
      return Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
   }

   // Drawer > Themes: the app's own theme's picture opens its settings; its folder colour, picked and applied, is the folder icon.
   @Test
   public void themeFolderColourIsChosenFromTheThemeList() throws Exception {
      Activity themes = openTool(1);
      ListView list = (ListView) themes.findViewById(R.id.apk_list);
      list.getAdapter().getView(0, null, list).findViewById(R.id.theme_icon).performClick();
      ShadowLooper.idleMainLooper();
      Activity modify = Robolectric.buildActivity(ModifyThemeActivity.class, shadowOf(themes).getNextStartedActivity()).setup().get();
      ((ListView) ((android.view.ViewGroup) modify.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
      ThemeFolderActivity colours = Robolectric.buildActivity(ThemeFolderActivity.class, shadowOf(modify).getNextStartedActivity()).setup().get();
      ListView choices = (ListView) colours.findViewById(R.id.list);
      choices.getAdapter().getView(2, null, choices).performClick();
      Menu menu = new RoboMenu(colours);
      colours.onCreateOptionsMenu(menu);
      try {
         colours.onOptionsItemSelected(menu.findItem(1000));
         assertEquals(R.drawable.fav_green_folder, ThemeManager.getInstance().getFolderIconId());
      } finally {
         AppSettings2.getInstance().putString("folder_icon_" + themes.getPackageName(), null);
      }
   }
}
