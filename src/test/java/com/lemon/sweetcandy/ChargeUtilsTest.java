package com.lemon.sweetcandy;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChargeUtilsTest {
   private Application app;

   @Before
   public void setUp() throws Exception {
      LockState.reset();
      app = RuntimeEnvironment.getApplication();
   }

   private void battery(int level, int plugged) {
      app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
   }

   /** The time left follows the pace of the current charge; unknown before it has risen, or on battery. */
   @Test
   public void remainingChargeTimeFollowsChargePace() {
      battery(50, BatteryManager.BATTERY_PLUGGED_AC);
      assertEquals(-1, ChargeUtils.getRemainingChargeTime(app));

      ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
      battery(60, BatteryManager.BATTERY_PLUGGED_AC);
      // 10 % in 600 s, so the last 40 % take 2400 s
      assertEquals(2400, ChargeUtils.getRemainingChargeTime(app));

      battery(60, 0);
      assertEquals(-1, ChargeUtils.getRemainingChargeTime(app));
   }
}
