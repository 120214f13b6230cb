package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.app.premium.PremiumPageActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabStripTest {
   @After
   public void forgetStatsSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   // The tab strip's home icon opens the left drawer; closed again, it leaves the file list uncovered (the main
   // window's floating view, which a drawer hides as it opens, shows nothing).
   @Test
   public void homeIconOpensTheDrawer() throws Exception {
      FileExplorerActivity main = (FileExplorerActivity) LauncherTest.launch();
      main.findViewById(R.id.tab_bar_menu).performClick();
      com.pelvorix.android.ui.navigation.NavigationDrawerControllerTest.settle(main);
      assertTrue(main.isDrawerOpen());
      main.onBackPressed();
      com.pelvorix.android.ui.navigation.NavigationDrawerControllerTest.settle(main);
      assertTrue(main.floatingView.getVisibility() != View.VISIBLE || main.floatingView.getWidth() == 0);
   }

   // The premium offer of the tab strip opens the purchase page, which sells nothing: premium stays unpaid.
   @Test
   public void premiumOfferOpensThePurchasePage() throws Exception {
      Activity main = LauncherTest.launch();
      main.findViewById(R.id.tab_bar_premium).performClick();
      Intent sent = shadowOf(main).getNextStartedActivity();
      assertEquals(PremiumPageActivity.class.getName(), main.getPackageManager().resolveActivity(sent, 0).activityInfo.name);
      Activity page = Robolectric.buildActivity(PremiumPageActivity.class, sent).setup().get();
      assertEquals(page.getString(R.string.premium_unavailable), ((TextView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
      assertFalse(app.filetask.AppConfig.getInstance().isPremium());
   }

   // A drawer place long pressed opens in a new window, whose tab and tile have a close button; the home
   // window's (the first, which holds the home path) have none, and back on its home list leaves the app.
   @Test
   public void newWindowClosesFromItsTabButNotTheHomeWindow() throws Exception {
      FileExplorerActivity main = (FileExplorerActivity) LauncherTest.launch();
      main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
      SpecialPathsTest.settle(main);
      com.pelvorix.android.ui.adapter.ListAdapter_NewNavi places = (com.pelvorix.android.ui.adapter.ListAdapter_NewNavi)
            ((android.widget.ExpandableListView) main.findViewById(R.id.navi_explistview)).getExpandableListAdapter();
      places.getChildView(1, 0, false, null, null).performLongClick();
      SpecialPathsTest.settle(main);
      SpecialPathsTest.pickItem(1);
      SpecialPathsTest.settle(main);
      TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
      assertEquals(2, tabs.getTabCount());
      assertEquals(View.VISIBLE, tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_page_close).getVisibility());
      main.findViewById(R.id.tab_bar_switch).performClick();
      Activity grid = Robolectric.buildActivity(com.pelvorix.android.ui.navigation.MultiWindowActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
      org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
      View tiles = grid.findViewById(R.id.multi_window_row1);
      assertEquals(View.INVISIBLE, tiles.findViewById(R.id.multi_window_cell1).findViewById(R.id.bookmark_delete_button).getVisibility());
      assertEquals(View.VISIBLE, tiles.findViewById(R.id.multi_window_cell2).findViewById(R.id.bookmark_delete_button).getVisibility());
      tabs.getTabAt(0).getCustomView().performClick();
      assertEquals(View.GONE, tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_page_close).getVisibility());
      main.onBackPressed();
      assertEquals(2, main.getTabPageList().getCount());
      assertTrue(main.isFinishing());
   }
}
