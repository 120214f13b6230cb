package com.lemon.sweetcandy.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.lemon.sweetcandy.LockScreenConfig;
import com.lemon.sweetcandy.LockState;
import com.lemon.sweetcandy.MakingManager;
import com.lemon.sweetcandy.ResourceIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HealthMakeSlideViewTest {
   @Before
   public void setUp() throws Exception {
      LockState.reset();
   }

   /** The ad trigger shows on at most getDailyLimit showings a day, and again on the next day. */
   @Test
   public void triggerObeysDailyQuota() {
      Application app = RuntimeEnvironment.getApplication();
      MakingManager.getInstance(app);
      app.getSharedPreferences("lock_screen_config", 0).edit().putInt("trigger_daily_limit", 2).commit();
      View root = LayoutInflater.from(app).inflate(ResourceIds.LayoutRes.lock_screen_slide_layout, null);
      HealthMakeSlideView view = (HealthMakeSlideView) root.findViewById(ResourceIds.IdRes.health_charge_slide_view);
      View trigger = root.findViewById(ResourceIds.IdRes.lock_screen_trigger_ad_enter_click_region);

      int[] expected = {View.VISIBLE, View.VISIBLE, View.GONE};
      for (int visibility : expected) {
         view.startShowing();
         assertEquals(visibility, trigger.getVisibility());
         view.stopShowing();
      }
      LockScreenConfig config = LockScreenConfig.getInstance(app);
      assertEquals(2, config.getShownCount());

      config.setLastShowTime(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
      view.startShowing();
      assertEquals(View.VISIBLE, trigger.getVisibility());
      assertEquals(1, config.getShownCount());
   }
}
