package com.pelvorix.android.statistics;

import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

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
}
