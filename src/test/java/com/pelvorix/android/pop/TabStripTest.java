package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

   // The tab strip's home icon opens the left drawer.
   @Test
   public void homeIconOpensTheDrawer() throws Exception {
      FileExplorerActivity main = (FileExplorerActivity) LauncherTest.launch();
      main.findViewById(R.id.tab_bar_menu).performClick();
      com.pelvorix.android.ui.navigation.NavigationDrawerControllerTest.settle(main);
      assertTrue(main.isDrawerOpen());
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
}
