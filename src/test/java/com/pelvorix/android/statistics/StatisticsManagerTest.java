package com.pelvorix.android.statistics;

import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

// Named in the order they run: the second meets the singletons that the first one's application made.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {

   /** Events are kept until the report hands them to the vendor stats service, which uploads them. */
   @Test
   public void keptEventsReachTheStatsService() throws Exception {
      EventTimestamps.markEventTime(StatisticsManager.KEY_DAILY_REPORT);
      StatisticsManager.getInstance().reportEvent("sdnoti_show", "show");
      StatisticsManager.getInstance().reportEvent("app_lb", new JSONObject().put("from", "home"));
      StatisticsManager.reportStatistics();
      StatisticsManager.uploadStatistics();

      String sent = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "stats.txt").toPath()), "UTF-8");
      assertTrue(sent, sent.contains("sdnoti_show show"));
      assertTrue(sent, sent.contains("app_lb 0 {\"from\":\"home\"}"));
      assertTrue(StatisticsManager.getInstance().getPendingEvents().length() == 0);
   }

   /** The lock screen's and the swipe panel's events are kept by the running application. */
   @Test
   public void lockAndSwipeEventsReachTheCurrentApp() throws Exception {
      EventTimestamps.markEventTime(StatisticsManager.KEY_DAILY_REPORT);
      app.filetask.Analytics.reportEvent(RuntimeEnvironment.getApplication(), 3);
      app.filetask.SwipeAnalytics.reportEvent(RuntimeEnvironment.getApplication(), "ds_ssc", "ds_sscc");

      String kept = RuntimeEnvironment.getApplication().getSharedPreferences(StatisticsManager.PREFS, 0).getString(StatisticsManager.KEY_PENDING, "");
      assertTrue(kept, kept.contains("\"key\":\"ls_e\",\"value\":\"3\""));
      assertTrue(kept, kept.contains("\"key\":\"ds_ssc\",\"value\":\"ds_sscc\""));
   }
}
