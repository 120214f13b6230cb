package com.yahoo.search.android.trending.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.pelvorix.stubs.LoopbackServer;
import com.yahoo.search.android.trending.model.TrendingData;
import com.yahoo.search.android.trending.network.JsonResultParser;
import com.yahoo.search.android.trending.settings.TrendingViewSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrendingViewTest {
   private final Context context = RuntimeEnvironment.getApplication();
   private final File root = new File(context.getCacheDir(), "trending");
   private LoopbackServer server;
   private final List<String> terms = new ArrayList<>();
   private final List<String> errors = new ArrayList<>();

   private final ITrendingViewListener listener = new ITrendingViewListener() {
      @Override
      public void onTrendingViewError(int errorCode, String message) {
         errors.add(errorCode + " " + message);
      }

      @Override
      public void onTrendingViewReady(ArrayList<TextView> views) {
         for(TextView view : views) {
            terms.add(view.getText().toString());
         }
      }
   };

   @Before
   public void startServer() throws Exception {
      new File(root, "sapps/api").mkdirs();
      server = new LoopbackServer(root);
      System.setProperty("trending.server", server.getBaseUrl());
   }

   @After
   public void stopServer() {
      System.clearProperty("trending.server");
      server.stop();
   }

   private void load(int numTerms) throws Exception {
      TrendingViewSettings settings = new TrendingViewSettings.Builder("app", "default").setNumTerms(numTerms).build();
      new TrendingView().initialize(context, listener, settings);
      for(int i = 0; i < 500 && terms.isEmpty() && errors.isEmpty(); i++) {
         Thread.sleep(10);
         shadowOf(Looper.getMainLooper()).idle();
      }
   }

   @Test
   public void trendingListIsParsedIntoTermViews() throws Exception {
      try(FileOutputStream out = new FileOutputStream(new File(root, "sapps/api/v1"))) {
         out.write(("{\"data\":{\"candidates\":[{\"searchTerm\":\"solar eclipse\",\"categories\":[\"news\"]},"
               + "{\"score\":\"9\"},{\"searchTerm\":\"cup final\"},{\"searchTerm\":\"tide tables\"}]}}").getBytes("UTF-8"));
      }
      load(2);
      assertEquals("[solar eclipse, cup final]", terms.toString());
   }

   @Test
   public void candidateKeepsItsScore() throws Exception {
      Object item = JsonResultParser.parseTrendingData("{\"data\":{\"candidates\":[{\"searchTerm\":\"cup final\",\"score\":\"9\"}]}}").getResponseList().get(0);
      assertEquals("9", ((TrendingData) item).getScore());
   }

   // A tapped term opens its own link: a candidate without one does not take the one before it.
   @Test
   public void candidateWithoutLinkOrCategoryTakesNoneFromTheOneBefore() throws Exception {
      Object item = JsonResultParser.parseTrendingData("{\"data\":{\"candidates\":[{\"searchTerm\":\"cup final\",\"searchLink\":\"http://x/cup\","
            + "\"categories\":[\"commercial\"]},{\"searchTerm\":\"tide tables\"}]}}").getResponseList().get(1);
      assertEquals("|", ((TrendingData) item).getSearchLink() + "|" + ((TrendingData) item).getCategory());
   }

   @Test
   public void missingListReachesTheListenerAsNetworkError() throws Exception {
      load(10);
      assertEquals("[100 404 from Trending Endpoint]", errors.toString());
   }
}
