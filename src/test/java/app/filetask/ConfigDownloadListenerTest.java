package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.messagebox.MessageBoxManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigDownloadListenerTest {

   // A downloaded config file gives each slot its text, and both files go; a failed download is
   // reported for its slot with no config; an empty download applies nothing.
   @Test
   public void downloadedConfigIsAppliedAndFailuresReported() throws Exception {
      File dir = FexApplication.getInstance().getCacheDir();
      File temp = new File(dir, "config.tmp");
      File target = new File(dir, "config.json");
      Files.write(temp.toPath(), "{\"slot_a\":{\"n\":1}}".getBytes("UTF-8"));
      new ConfigDownloadListener("slot_a", temp.getPath(), target.getPath()).downloadCompleted(null);
      SharedPreferences prefs = FexApplication.getInstance().getSharedPreferences(AdManager.PREFS, Context.MODE_PRIVATE);
      assertEquals("{\"n\":1}", prefs.getString("content_slot_a", null));
      assertFalse(temp.exists() || target.exists());

      Files.write(temp.toPath(), new byte[0]);
      new ConfigDownloadListener("slot_b", temp.getPath(), target.getPath()).downloadCompleted(null);
      assertNull(prefs.getString("content_slot_b", null));
      assertFalse(temp.exists());

      final List<String> loaded = new ArrayList<String>();
      SlotLoadListener listener = new SlotLoadListener() {
         @Override
         public void onLoaded(String slotID, BaseConfig config) {
            loaded.add(slotID + "=" + config);
         }
      };
      MessageBoxManager.getInstance().addLoadListener(listener);
      try {
         new ConfigDownloadListener("slot_a", temp.getPath(), target.getPath()).downloadError(null, new Exception());
         new ConfigDownloadListener(null, temp.getPath(), target.getPath()).downloadError(null, new Exception());
      } finally {
         MessageBoxManager.getInstance().removeLoadListener(listener);
      }
      assertEquals("[slot_a=null]", loaded.toString());
   }
}
