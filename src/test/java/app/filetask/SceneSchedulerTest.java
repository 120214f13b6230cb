package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.scene.show.dialog.SceneDialogActivity;
import com.pelvorix.android.pop.app.unlock.LockPrefs;
import com.pelvorix.android.pop.app.unlock.UnlockManager;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.StatsReporter;
import com.pelvorix.stubs.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SceneSchedulerTest {
   private File root;
   private LoopbackServer server;

   private void write(String path, String text) throws IOException {
      File file = new File(root, path);
      file.getParentFile().mkdirs();
      FileWriter out = new FileWriter(file);
      out.write(text);
      out.close();
   }

   /** The loopback server stands in for the ad network (one ad for the unlock placement) and the config server. */
   @Before
   public void startServer() throws IOException {
      root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
      write("dcmobile/11718.json", "{\"title\": \"Sun cream\", \"desc\": \"Summer sale\"}");
      server = new LoopbackServer(root);
      System.setProperty("dcmobile.server", server.getBaseUrl());
   }

   @After
   public void stopServer() throws Exception {
      System.clearProperty("dcmobile.server");
      server.stop();
      forgetStatsSingletons();
      for (Class<?> type : new Class<?>[] { SceneStatsManager.class, FileScanner.class, NotificationSceneFactory.class }) {
         Field instance = type.getDeclaredField("instance");
         instance.setAccessible(true);
         instance.set(null, null);
      }
   }

   /**
    * The stats singletons keep the Application of the first test that reports an event; the main
    * window a test started goes too (its pages drop their loads), so that no later test reaches it.
    */
   public static void forgetStatsSingletons() throws Exception {
      FileExplorerActivity window = FileExplorerActivity.getInstance();
      if (window != null) {
         androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(window);
      }
      for (Class<?> type : new Class<?>[] { StatisticsManager.class, StatsReporter.class, com.dianxinos.dxservice.core.b.class }) {
         Field instance = type.getDeclaredField("instance");
         instance.setAccessible(true);
         instance.set(null, null);
      }
   }

   /** Loads the scene config from the config server, as the engine does from the start. */
   private void loadConfig(String json) throws Exception {
      write("scene.json", json);
      RuntimeEnvironment.getApplication().getSharedPreferences(AdManager.PREFS, 0).edit().putString(AdManager.KEY_SERVER, server.getBaseUrl()).commit();
      final CountDownLatch loaded = new CountDownLatch(1);
      SceneStatsManager.getInstance().getSettings().addConfigListener(new ConfigListener() {
         public void onConfig(BaseConfig config) {
            loaded.countDown();
         }
      });
      SceneStatsManager.getInstance().start();
      assertTrue(loaded.await(10, TimeUnit.SECONDS));
   }

   private static NotificationManager awaitNotification() throws InterruptedException {
      NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
      for (int i = 0; i < 100 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
         ShadowLooper.idleMainLooper();
         Thread.sleep(50);
      }
      assertEquals(1, shadowOf(manager).getAllNotifications().size());
      return manager;
   }

   /** A photo new in DCIM, once the file index is flushed, shows the new-file scene of the scanner's scene. */
   @Test
   public void newPhotoFoundShowsItsScene() throws Exception {
      loadConfig("{\"actions\": [{\"scene\": 1, \"key\": \"n_filenotify_new_file\", \"title\": \"New photo\","
            + " \"content\": \"See it\", \"new_user\": {\"max_count\": 1}, \"old_user\": {\"max_count\": 1}}]}");
      File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg");
      photo.getParentFile().mkdirs();
      assertTrue(photo.createNewFile());
      ScanManager.getInstance().init();
      ScanManager.getInstance().handleFileEvent(1, 256, photo.getPath(), 2);
      ScanManager.getInstance().flush();
      // The index hands the file on, and the round runs, on the index's thread
      TaskExecutor.getInstance().submit(new Runnable() {
         public void run() {
         }
      }).get();
      awaitNotification();
      assertEquals(2, SceneHistory.getLastActionType());
   }

   /** A low-battery broadcast offers the summer theme's unlock as a notification; its dialog shows the ad and unlocks. */
   @Test
   public void lowBatteryOffersUnlock() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      loadConfig("{\"actions\": [{\"scene\": 2, \"key\": \"n_unlock_theme_new_user\", \"title\": \"Summer theme\","
            + " \"content\": \"Unlock it for free\", \"new_user\": {\"max_count\": 1, \"lock_id\": \"lock_summer_theme\"},"
            + " \"old_user\": {\"max_count\": 1, \"lock_id\": \"lock_summer_theme\"}}]}");
      assertTrue(LockPrefs.isLocked("lock_summer_theme", false));
      final List<String> unlocked = new ArrayList<String>();
      UnlockManager.getInstance().addListener(new UnlockManager.LockThemeListener() {
         public void onLockChanged(String lockId) {
            unlocked.add(lockId);
         }
      });
      ActivityController<Activity> inApp = Robolectric.buildActivity(Activity.class).setup();

      app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW).putExtra(BatteryManager.EXTRA_LEVEL, 10).putExtra(BatteryManager.EXTRA_SCALE, 100));
      NotificationManager manager = awaitNotification();
      assertEquals(8, SceneHistory.getLastActionType());

      Notification offer = shadowOf(manager).getAllNotifications().get(0);
      offer.contentIntent.send();
      ShadowLooper.idleMainLooper();
      Intent dialogIntent = shadowOf(app).getNextStartedActivity();
      assertEquals(SceneDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
      ActivityController<SceneDialogActivity> offerDialog = Robolectric.buildActivity(SceneDialogActivity.class, dialogIntent).setup();
      Dialog dialog = ShadowDialog.getLatestDialog();
      dialog.findViewById(R.id.scene_button).performClick();
      assertFalse(LockPrefs.isLocked("lock_summer_theme", true));
      assertEquals("lock_summer_theme", unlocked.get(0));
      ShadowLooper.idleMainLooper();
      assertTrue(offerDialog.get().isFinishing());
      offerDialog.destroy();
      inApp.pause().stop().destroy();
   }
}
