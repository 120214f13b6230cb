package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The quick-settings tiles step through the device's ringer modes and brightness levels.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeTilesTest {
   private Application app;

   @Before
   public void setUp() {
      app = RuntimeEnvironment.getApplication();
   }

   @Test
   public void ringerTileStepsRingVibrateSilent() {
      AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
      audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
      RingerModeTile tile = new RingerModeTile(app, new SoundCommand(app));
      tile.onClick(null);
      assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
      assertEquals(app.getString(com.dianxinos.lazyswipe.R.string.item_sound_vibrate), tile.getTitle());
      tile.onClick(null);
      assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
      tile.onClick(null);
      assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
   }

   @Test
   public void brightnessTileStepsLevelsAndWrapsAround() {
      Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
      Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 10);
      BrightnessCommand command = new BrightnessCommand(app);
      // this device has no automatic brightness, so high wraps to low
      int[] expected = {30, 60, 100, 30};
      for (int state : expected) {
         command.toggle();
         assertEquals(state, command.getState());
      }
   }
}
