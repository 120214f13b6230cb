package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SceneRulesTest {

   @After
   public void forgetStatsSingletons() throws Exception {
      SceneSchedulerTest.forgetStatsSingletons();
   }

   /** "n_" keys give notification types, "d_" the same plus 100, other prefixes the full-screen 201 and 202. */
   @Test
   public void triggerKeysGiveActionTypes() {
      Map<String, SceneEvent> triggers = SceneConfig.getTriggers();
      assertEquals(8, triggers.get("n_unlock_theme_new_user").eventType);
      assertEquals(108, triggers.get("d_unlock_theme_new_user").eventType);
      assertSame(triggers.get("n_unlock_theme_new_user"), triggers.get("n_swipe"));
      assertEquals(201, triggers.get("f_filenotify_new_file").eventType);
      assertEquals(202, triggers.get("f_swipe").eventType);
      assertEquals(151, triggers.get("d_disk_analysis_new_file").eventType);
      assertEquals(55, triggers.get("n_new_file_daily").eventType);
      assertNull(triggers.get("d_new_file_daily"));
   }

   private static SceneActionItem item(String json) throws Exception {
      return SceneActionItem.parse(new JSONObject(json), SceneConfig.getTriggers().get("n_unlock_theme_new_user"));
   }

   private static AdUnlockAction offer(SceneActionItem item) {
      AdUnlockAction action = new SummerThemeUnlockAction(8, 5);
      action.bind(item);
      return action;
   }

   /** An unlock offer shows while its lock is locked, at most max_count times and not twice within interval_hours. */
   @Test
   public void unlockOfferKeepsCountAndInterval() throws Exception {
      SceneActionItem counted = item("{\"scene\": 5, \"new_user\": {\"max_count\": 2, \"lock_id\": \"lock_rule_count\"},"
            + " \"old_user\": {\"max_count\": 2, \"lock_id\": \"lock_rule_count\"}}");
      for (int i = 0; i < 2; i++) {
         AdUnlockAction action = offer(counted);
         assertTrue(action.canShow());
         action.notifyResult(true);
      }
      assertFalse(offer(counted).canShow());

      SceneActionItem spaced = item("{\"scene\": 5, \"interval_hours\": 24, \"new_user\": {\"lock_id\": \"lock_rule_interval\"},"
            + " \"old_user\": {\"lock_id\": \"lock_rule_interval\"}}");
      AdUnlockAction action = offer(spaced);
      assertTrue(action.canShow());
      action.notifyResult(true);
      assertFalse(offer(spaced).canShow());
      action.clearRecord();
      assertTrue(offer(spaced).canShow());

      com.pelvorix.android.pop.app.unlock.LockPrefs.setUnlocked("lock_rule_interval");
      assertFalse(offer(spaced).canShow());
   }

   /** A scene whose daily total of shown scenes is reached runs none of its actions. */
   @Test
   public void dailyLimitStopsRound() throws Exception {
      SceneConfig config = SceneStatsManager.getInstance().getSettings().config;
      config.dailyTotalLimit = SceneHistory.getTodayCount();
      SceneScheduler scene = new SceneScheduler(6);
      SceneActionItem action = item("{\"scene\": 6}");
      scene.addAction(action);
      final boolean[] started = {true};
      scene.setCallback(new SceneCallback() {
         public void onResult(boolean result) {
            started[0] = result;
         }
      });
      scene.start();
      config.dailyTotalLimit = -1;
      assertFalse(started[0]);
      assertNull(action.getCallback());
   }
}
