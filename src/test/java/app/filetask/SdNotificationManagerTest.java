package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.StorageConfig;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.AnalysisView;
import com.pelvorix.fs.util.SizeFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SdNotificationManagerTest {
   // The notification manager is made once, for the application of the test that first asks.
   @Before
   @After
   public void forgetSingletons() throws Exception {
      SceneSchedulerTest.forgetStatsSingletons();
      Field instance = SdNotificationManager.class.getDeclaredField("instance");
      instance.setAccessible(true);
      instance.set(null, null);
   }

   private static NotificationManager notifications() {
      return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
   }

   // The main window shows: the ongoing storage notification tells the primary storage's used and total size; a tap on a storage opens it.
   @Test
   public void mainWindowPostsStorageUsage() throws Exception {
      Robolectric.buildActivity(FileExplorerActivity.class).setup();
      Notification notification = null;
      for (int i = 0; i < 100 && (notification = shadowOf(notifications()).getNotification(R.layout.notification_smart_sidebar)) == null; i++) {
         ShadowLooper.idleMainLooper();
         Thread.sleep(50);
      }
      assertNotNull(notification);
      assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

      long[] blocks = SizeFormatter.getBlockInfo(StorageConfig.getPrimaryStoragePath());
      String figures = SizeFormatter.formatSize((blocks[0] - blocks[1]) * blocks[2]) + "/" + SizeFormatter.formatSize(blocks[0] * blocks[2]);
      View content = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
      assertEquals(figures, ((TextView) content.findViewById(R.id.notification_item_size_0)).getText().toString());

      // a tap on a storage's row opens it in the main window
      File download = new File(StorageConfig.getPrimaryStoragePath(), "Download");
      download.mkdirs();
      Intent tap = shadowOf(new StorageNotificationBuilder(RuntimeEnvironment.getApplication(), null).getSelectIntent(RuntimeEnvironment.getApplication(), download.getPath())).getSavedIntent();
      FileExplorerActivity shown = Robolectric.buildActivity(FileExplorerActivity.class, tap).setup().get();
      assertEquals(download, new File(shown.getCurrentPath()));
   }

   // The notification's Analyze opens the main window on the analysis of the storage, which counts what it holds.
   @Test
   public void analyzeOpensTheStorageAnalysis() throws Exception {
      new File(StorageConfig.getPrimaryStoragePath(), "DCIM").mkdirs();
      new File(StorageConfig.getPrimaryStoragePath(), "DCIM/a.jpg").createNewFile();
      Intent tap = shadowOf(new StorageNotificationBuilder(RuntimeEnvironment.getApplication(), null).getAnalysisIntent(RuntimeEnvironment.getApplication())).getSavedIntent();
      FileExplorerActivity shown = Robolectric.buildActivity(FileExplorerActivity.class, tap).setup().get();
      try {
         assertTrue(shown.getCurrentPage() instanceof AnalysisView);
         for (int i = 0; i < 500 && !AnalysisCtrl.getInstance().isFinished(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
         }
         assertEquals(1, AnalysisCtrl.getInstance().getResultCards().get(0).count);
      } finally {
         AnalysisCtrl.getInstance().reset();
         AnalysisCtrl.getInstance().setView(null);
      }
   }

   // Switched off in the settings, the notification is not brought back.
   @Test
   public void switchedOffStaysAway() throws Exception {
      PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(StorageStatus.KEY_NOTIFICATION, false).commit();
      Robolectric.buildActivity(FileExplorerActivity.class).setup();
      // no refresh started (it would be under way until its result is shown)
      Field updating = SdNotificationManager.class.getDeclaredField("updating");
      updating.setAccessible(true);
      assertFalse(updating.getBoolean(SdNotificationManager.getInstance()));
      ShadowLooper.idleMainLooper();
      assertEquals(0, shadowOf(notifications()).size());
   }
}
