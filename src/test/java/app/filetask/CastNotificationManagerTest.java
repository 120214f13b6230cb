package app.filetask;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.DlnaDevicePage;
import com.pelvorix.dlna.core.DlnaManager;
import com.pelvorix.dlna.render.DlnaRenderer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CastNotificationManagerTest {

   public static Field field(Class<?> type, String name) throws Exception {
      Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      return field;
   }

   @After
   public void tearDown() throws Exception {
      SceneSchedulerTest.forgetStatsSingletons();
      com.pelvorix.android.view.OperationBarManager.clearAll();
      com.pelvorix.android.view.OperationBarManager.release();
      forgetDlna();
   }

   /** Stops the DLNA threads and forgets the DLNA singletons. */
   public static void forgetDlna() throws Exception {
      ((android.os.HandlerThread) field(DlnaPlayer.class, "refreshThread").get(DlnaPlayer.getInstance())).quit();
      Thread poller = (Thread) field(DlnaRenderer.class, "pollingThread").get(DlnaRenderer.getInstance());
      if (poller != null) {
         poller.interrupt();
      }
      for (Class<?> type : new Class<?>[] { DlnaPlayer.class, DlnaRenderer.class, DlnaManager.class,
            com.pelvorix.android.dlna.DlnaManager.class, CastNotificationManager.class, NotificationChannelHelper.class }) {
         field(type, "instance").set(null, null);
      }
   }

   // A tap on the ongoing cast notification opens the main window on the DLNA devices.
   @Test
   public void notificationOpensTheDevicePage() {
      CastNotificationManager.getInstance().showCastingNotice();
      NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);
      Notification notice = shadowOf(notifications).getAllNotifications().get(0);
      Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class, tap).setup().get();
      assertTrue(activity.getCurrentPage() instanceof DlnaDevicePage);
   }
}
