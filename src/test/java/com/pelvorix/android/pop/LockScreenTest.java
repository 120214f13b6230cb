package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.widget.ListAdapter;

import com.lemon.sweetcandy.LockScreenConfig;
import com.lemon.sweetcandy.LockState;
import com.lemon.sweetcandy.ResourceIds;
import com.lemon.sweetcandy.SweetCandyContainer;
import com.pelvorix.android.pop.app.PopPreferenceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
   @Before
   public void setUp() throws Exception {
      LockState.reset();
   }

   @After
   public void forgetStatsSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   // Drawer > Settings > Lock screen: its switch turns the lock screen on, which then shows as the screen turns off.
   static Activity switchOnAndTurnScreenOff() throws Exception {
      PreferenceActivity settings = (PreferenceActivity) ThemeAndUnlockTest.openTool(0);
      ListAdapter rows = settings.getListView().getAdapter();
      for(int i = 0; i < rows.getCount(); i++) {
         if("lock_screen_settings".equals(((Preference) rows.getItem(i)).getKey())) {
            settings.getListView().performItemClick(null, i, i);
         }
      }
      Activity lockSettings = Robolectric.buildActivity(PopPreferenceActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
      lockSettings.findViewById(ResourceIds.IdRes.setting_switch).performClick();
      lockSettings.findViewById(ResourceIds.IdRes.setting_back).performClick();
      assertTrue(lockSettings.isFinishing());

      RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
      ShadowLooper.idleMainLooper();
      Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertEquals(SweetCandyContainer.class.getName(), shown.getComponent().getClassName());
      return Robolectric.buildActivity(SweetCandyContainer.class, shown).setup().visible().get();
   }

   @Test
   public void lockScreenSwitchedOnInSettingsShowsAtScreenOff() throws Exception {
      Activity lock = switchOnAndTurnScreenOff();
      List<String> texts = new ArrayList<>();
      LauncherTest.collectTexts(lock.getWindow().getDecorView(), texts);
      assertTrue(texts.toString(), texts.contains(lock.getString(R.string.charging_screen_slide_to_enter)));
   }

   // A user of more than a day sees the notification-access guide on the lock screen; its tap opens the device's access settings and turns take-over on.
   @Test
   public void accessGuideShowsOnLockScreen() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      ResolveInfo accessSettings = new ResolveInfo();
      accessSettings.activityInfo = new ActivityInfo();
      accessSettings.activityInfo.packageName = "com.android.settings";
      accessSettings.activityInfo.name = "NotificationAccessSettings";
      shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), accessSettings);
      shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS;

      Activity lock = switchOnAndTurnScreenOff();
      RecyclerView cards = (RecyclerView) lock.findViewById(ResourceIds.IdRes.lock_screen_recycler_view);
      cards.measure(0, 0);
      cards.layout(0, 0, 480, 800);
      List<String> texts = new ArrayList<>();
      LauncherTest.collectTexts(cards, texts);
      assertTrue(texts.toString(), texts.contains(lock.getString(R.string.lock_screen_noti_guide_content)));

      cards.getChildAt(0).performClick();
      assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
      assertTrue(LockScreenConfig.getInstance(app).isNotiTakeOver());
   }
}
