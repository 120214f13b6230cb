package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianxinos.lazyswipe.ui.SwipeUiController;
import com.elderix.sdk.util.FileUtil;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.stubs.LoopbackServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.filetask.SceneSchedulerTest;
import app.filetask.SwipeBuzzCard;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The swipe panel's search card: the trending server's terms, a tapped one searched. */
@RunWith(RobolectricTestRunner.class)
public class TrendingSearchCardTest {
   @After
   public void tearDown() throws Exception {
      SceneSchedulerTest.forgetStatsSingletons();
      System.clearProperty("trending.server");
   }

   /** The terms of the search card in the view. */
   private static void collect(View view, boolean inCard, List<TextView> terms) {
      if (view instanceof TextView && inCard) {
         terms.add((TextView) view);
      }
      for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
         collect(((ViewGroup) view).getChildAt(i), inCard || view instanceof SwipeBuzzCard, terms);
      }
   }

   /** The trending server, serving four terms. */
   private static LoopbackServer serveTerms() throws Exception {
      File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trending");
      new File(root, "sapps/api").mkdirs();
      FileUtil.writeFile(new File(root, "sapps/api/v1").getPath(), "{\"data\": {\"candidates\": [{\"searchTerm\": \"solar eclipse\"},"
            + " {\"searchTerm\": \"cup final\"}, {\"searchTerm\": \"tide tables\"}, {\"searchTerm\": \"new phones\"}]}}");
      LoopbackServer server = new LoopbackServer(root);
      System.setProperty("trending.server", server.getBaseUrl());
      return server;
   }

   /** The terms of the panel's search card, once loaded (none after four seconds). */
   private static List<TextView> awaitTerms(ShadowWindowManagerImpl windows) throws Exception {
      List<TextView> terms = new ArrayList<>();
      for (int i = 0; i < 200 && terms.isEmpty(); i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
         collect(windows.getViews().get(windows.getViews().size() - 1), false, terms);
      }
      return terms;
   }

   /** Swipe settings > Search bar, switched off: the panel opens without its search card. */
   @Test
   public void searchBarSwitchedOffLeavesTheCardOut() throws Exception {
      LoopbackServer server = serveTerms();
      try {
         ShadowWindowManagerImpl windows = SwipeNetworkTilesTest.openPanel((FileExplorerActivity) LauncherTest.launch(), 7);
         assertTrue(SwipeUiController.getInstance(RuntimeEnvironment.getApplication()).isPanelShowing());
         assertTrue(awaitTerms(windows).isEmpty());
      } finally {
         server.stop();
      }
   }

   @Test
   public void panelShowsTheTrendingTermsAndSearchesATappedOne() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      LoopbackServer server = serveTerms();
      try {
         ShadowWindowManagerImpl windows = SwipeNetworkTilesTest.openPanel((FileExplorerActivity) LauncherTest.launch());
         List<TextView> terms = awaitTerms(windows);
         List<String> texts = new ArrayList<>();
         for (TextView term : terms) {
            texts.add(term.getText().toString());
         }
         assertEquals("[solar eclipse, cup final, tide tables, new phones]", texts.toString());

         terms.get(2).performClick();
         Intent search = shadowOf(app).getNextStartedActivity();
         assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
         assertEquals("tide tables", search.getStringExtra(SearchManager.QUERY));
         assertFalse(SwipeUiController.getInstance(app).isPanelShowing());
      } finally {
         server.stop();
      }
   }
}
