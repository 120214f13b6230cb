package com.lemon.sweetcandy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MakingManagerTest {
   @Before
   public void setUp() throws Exception {
      LockState.reset();
   }

   /** Screen off shows the lock screen only while it is switched on. */
   @Test
   public void screenOffShowsLockScreenWhenEnabled() {
      Application app = RuntimeEnvironment.getApplication();
      MakingManager manager = MakingManager.getInstance(app);

      app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
      ShadowLooper.idleMainLooper();
      assertNull(shadowOf(app).getNextStartedActivity());

      manager.setLockScreenEnabled(true);
      app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
      ShadowLooper.idleMainLooper();
      Intent started = shadowOf(app).getNextStartedActivity();
      assertEquals(SweetCandyContainer.class.getName(), started.getComponent().getClassName());
   }
}
