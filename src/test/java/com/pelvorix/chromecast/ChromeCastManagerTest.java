package com.pelvorix.chromecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.pelvorix.android.pop.AppConfig;

import app.filetask.PlaylistState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ChromeCastManagerTest {

   /** The manager is built once for the process: it forgets its receiver and media again. */
   @After
   public void forgetTheSession() throws Exception {
      AppConfig.castDisabled = false;
      for (String name : new String[] { "mInit", "mLoaded", "mCast", "mConnectedIp", "mCurrentMediaInfo", "mController" }) {
         Field field = ChromeCastManager.class.getDeclaredField(name);
         field.setAccessible(true);
         field.set(ChromeCastManager.getInstance(), field.getType() == boolean.class ? Boolean.FALSE : null);
      }
   }

   // A song of this phone is found, loaded and played on the receiver; its cover falls back to
   // the music picture; pause and volume reach the receiver.
   @Test
   public void songPlaysOnTheReceiver() throws Exception {
      File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
      try (FileOutputStream out = new FileOutputStream(song)) {
         out.write(new byte[] { 1, 2, 3 });
      }
      ChromeCastManager cast = ChromeCastManager.getInstance();
      assertTrue(cast.load());
      assertTrue(cast.init());
      cast.startScan();
      cast.selectDevice(cast.getDevices().get(0));
      assertTrue(cast.isConnected());

      cast.loadMedia(song.getPath(), Uri.fromFile(song).toString(), "song.mp3", "audio/mpeg", new PlaylistState());
      assertEquals(2, cast.getMediaPlayerState());
      ChromeCastManager.MediaInfo playing = cast.getCurrentMediaInfo();
      assertEquals("song.mp3", playing.name);
      assertEquals(Uri.fromFile(song).toString(), playing.oriPath);
      assertNotNull(playing.bitmap);
      cast.mediaPause();
      assertEquals(3, cast.getMediaPlayerState());
      cast.setVolume(0.5);
      cast.upVolume();
      assertEquals(0.55, cast.getVolume(), 1e-9);

      // Once disconnected, nothing is reported as playing.
      cast.disconnect();
      assertNull(cast.getCurrentMediaInfo());
   }

   // Casting switched off in the app's config loads no session, so nothing can start.
   @Test
   public void disabledCastingLoadsNoSession() {
      AppConfig.castDisabled = true;
      assertFalse(ChromeCastManager.getInstance().load());
      assertFalse(ChromeCastManager.getInstance().init());
      assertEquals(0, ChromeCastManager.getInstance().getMediaPlayerState());
   }
}
