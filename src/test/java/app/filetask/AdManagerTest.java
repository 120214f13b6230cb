package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

   /** A slot's config comes from the server named by the setting, and is kept for a load with no server. */
   @Test
   public void configLoadsFromServerAndIsKept() throws Exception {
      File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
      folder.mkdirs();
      FileWriter out = new FileWriter(new File(folder, AdSlot.SAMPLING_DATA_SWITCH + ".json"));
      out.write("{\"search_keyword\": true}");
      out.close();
      setServer(folder.toURI().toString());

      List<BaseConfig> configs = load(new SamplingDataSwitch(), 1);
      assertTrue(((SearchKeywordConfig) configs.get(0)).searchKeyword);

      setServer("");
      configs = load(new SamplingDataSwitch(), 1);
      assertTrue(((SearchKeywordConfig) configs.get(0)).searchKeyword);
   }

   private static void setServer(String url) {
      RuntimeEnvironment.getApplication().getSharedPreferences(AdManager.PREFS, 0).edit().putString(AdManager.KEY_SERVER, url).commit();
   }

   private static List<BaseConfig> load(AdManager manager, int count) throws Exception {
      final List<BaseConfig> configs = new ArrayList<BaseConfig>();
      final CountDownLatch latch = new CountDownLatch(count);
      manager.addConfigListener(new ConfigListener() {
         public void onConfig(BaseConfig config) {
            configs.add(config);
            latch.countDown();
         }
      });
      manager.load();
      assertTrue(latch.await(10, TimeUnit.SECONDS));
      assertEquals(count, configs.size());
      return configs;
   }
}
