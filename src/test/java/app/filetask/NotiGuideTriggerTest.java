package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.text.format.DateUtils;

import com.lemon.sweetcandy.LockScreenConfig;
import com.lemon.sweetcandy.LockState;
import com.lemon.sweetcandy.MakingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotiGuideTriggerTest {
   private final List<Card> shown = new ArrayList<Card>();

   @Before
   public void setUp() throws Exception {
      LockState.reset();
   }

   /** The access guide waits out the protect time and the interval, and stops at the show limit. */
   @Test
   public void guideObeysLimits() {
      Application app = RuntimeEnvironment.getApplication();
      ResolveInfo settings = new ResolveInfo();
      settings.activityInfo = new ActivityInfo();
      settings.activityInfo.packageName = "com.android.settings";
      settings.activityInfo.name = "NotificationAccessSettings";
      shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), settings);
      MakingManager.getInstance(app);
      CardManager.getInstance().setListener(new CardManager.CardManagerListener() {
         public void onStateChanged(int state) {
         }

         public void onEvent(int event, Object extra) {
         }

         public void onShowCard(Card card) {
            shown.add(card);
            card.onShow();
         }
      });
      LockScreenConfig config = LockScreenConfig.getInstance(app);
      long now = System.currentTimeMillis();
      NotiGuideTrigger trigger = new NotiGuideTrigger();

      android.content.pm.PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
      installed.firstInstallTime = now;
      trigger.onResume();
      assertEquals("within the protect time", 0, shown.size());

      installed.firstInstallTime = now - 2 * DateUtils.DAY_IN_MILLIS;
      trigger.onResume();
      trigger.onResume();
      assertEquals("once an interval", 1, shown.size());
      assertEquals(3, shown.get(0).getCardType());

      for (int i = 0; i < 3; i++) {
         config.setNotiGuideLastShowTime(now - 2 * DateUtils.DAY_IN_MILLIS);
         trigger.onResume();
      }
      assertEquals("up to the show limit", 3, shown.size());
   }
}
