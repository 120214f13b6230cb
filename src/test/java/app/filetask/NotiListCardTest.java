package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lemon.sweetcandy.LockScreenConfig;
import com.lemon.sweetcandy.LockState;
import com.lemon.sweetcandy.MakingManager;
import com.lemon.sweetcandy.NotificationMonitor;
import com.lemon.sweetcandy.ResourceIds;
import com.lemon.sweetcandy.SweetCandyContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotiListCardTest {
   @Before
   public void setUp() throws Exception {
      LockState.reset();
   }

   /**
    * A notification posted to the listener service shows as a card; tapping it fires its intent
    * and closes the lock screen.
    */
   @Test
   public void postedNotificationShowsAsCard() {
      Application app = RuntimeEnvironment.getApplication();
      MakingManager.getInstance(app).setLockScreenEnabled(true);
      LockScreenConfig.getInstance(app).setNotiTakeOver(true);
      SweetCandyContainer lock = Robolectric.buildActivity(SweetCandyContainer.class).setup().visible().get();

      Notification notification = new Notification.Builder(app).setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle("Anna").setContentText("See you at eight")
            .setContentIntent(PendingIntent.getActivity(app, 0, new Intent("test.OPEN_CHAT"), PendingIntent.FLAG_IMMUTABLE))
            .build();
      StatusBarNotification sbn = new StatusBarNotification("com.example.chat", "com.example.chat", 7, null,
            1000, 0, notification, Process.myUserHandle(), null, System.currentTimeMillis());
      Robolectric.buildService(NotificationMonitor.class).create().get().onNotificationPosted(sbn);
      ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

      RecyclerView list = (RecyclerView) lock.findViewById(ResourceIds.IdRes.lock_screen_recycler_view);
      list.measure(0, 0);
      list.layout(0, 0, 480, 800);
      assertEquals(1, list.getChildCount());
      TextView title = (TextView) list.getChildAt(0).findViewById(ResourceIds.IdRes.lscv_title);
      assertEquals("Anna", title.getText().toString());

      list.getChildAt(0).performClick();
      assertEquals("test.OPEN_CHAT", shadowOf(app).getNextStartedActivity().getAction());
      ShadowLooper.idleMainLooper();
      assertTrue(lock.isFinishing());
   }

   /** An app with two notifications is uninstalled: its card does not come back with the next app's notification. */
   @Test
   public void uninstalledAppLeavesNoCard() {
      Application app = RuntimeEnvironment.getApplication();
      MakingManager.getInstance(app).setLockScreenEnabled(true);
      LockScreenConfig.getInstance(app).setNotiTakeOver(true);
      SweetCandyContainer lock = Robolectric.buildActivity(SweetCandyContainer.class).setup().visible().get();

      NotificationMonitor monitor = Robolectric.buildService(NotificationMonitor.class).create().get();
      String[] apps = { "com.example.chat", "com.example.chat", "com.example.mail" };
      for (int id = 0; id < apps.length; id++) {
         if (id == 2) {
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chat")));
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
         }
         Notification notification = new Notification.Builder(app).setSmallIcon(android.R.drawable.stat_notify_chat)
               .setContentTitle("Anna " + id).setContentText("See you at eight").build();
         monitor.onNotificationPosted(new StatusBarNotification(apps[id], apps[id], id, null,
               1000, 0, notification, Process.myUserHandle(), null, System.currentTimeMillis() + id));
      }
      ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
      RecyclerView list = (RecyclerView) lock.findViewById(ResourceIds.IdRes.lock_screen_recycler_view);
      list.measure(0, 0);
      list.layout(0, 0, 480, 800);
      assertEquals(1, list.getChildCount());
      TextView title = (TextView) list.getChildAt(0).findViewById(ResourceIds.IdRes.lscv_title);
      assertEquals("Anna 2", title.getText().toString());
   }
}
