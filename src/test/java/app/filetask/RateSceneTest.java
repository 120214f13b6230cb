package app.filetask;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pelvorix.android.pop.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RateSceneTest {

   private static int count(String scene) {
      return AppState.getInstance().getInt(new RateScene(scene).triggerCountKey(), 0);
   }

   /** Deleting files counts toward the rate prompt; a new config version starts the count again, and a config can turn it off. */
   @Test
   public void ratePromptCountsUses() {
      Application app = RuntimeEnvironment.getApplication();
      RateSceneManager.resetScenesForVersion("test-" + System.nanoTime());
      ExitStatistics.reportDeleteFile(app, "/sdcard/a.txt");
      ExitStatistics.reportDeleteFile(app, "/sdcard/b.txt");
      ExitStatistics.reportSenderExit(app);
      assertEquals(2, count("delete_file"));
      assertEquals(0, count("sender"));

      TaskConfigStore.getInstance().parseConfig("{\"version\": \"" + System.nanoTime() + "\", \"rate_enable\": false}", 1, true);
      assertEquals(0, count("delete_file"));
      ExitStatistics.reportDeleteFile(app, "/sdcard/c.txt");
      assertEquals(0, count("delete_file"));
   }
}
