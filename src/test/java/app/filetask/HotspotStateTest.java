package app.filetask;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotspotStateTest {

   private static void broadcastApState(int state) {
      RuntimeEnvironment.getApplication().sendBroadcast(
            new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", state));
      shadowOf(Looper.getMainLooper()).idle();
   }

   @Test
   public void followsTheAccessPointBroadcasts() {
      assertFalse(HotspotState.isHotspotEnabled());
      broadcastApState(13);
      assertTrue(HotspotState.isHotspotEnabled());
      broadcastApState(11);
      assertFalse(HotspotState.isHotspotEnabled());
   }
}
