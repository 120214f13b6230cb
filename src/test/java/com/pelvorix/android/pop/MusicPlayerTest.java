package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelvorix.android.pop.app.AudioPlayerService;
import com.pelvorix.android.pop.app.PopAudioPlayer;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** The music player opened from a folder's song: the folder's songs are its playlist. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
   private final Application app = RuntimeEnvironment.getApplication();
   private AudioPlayerService service;

   @After
   public void forgetSingletons() throws Exception {
      new com.pelvorix.android.pop.app.PopAudioPlayerTest().forgetSingletons();
   }

   // A player screen opened from the Music folder's song, with the service as Android runs it.
   PopAudioPlayer openSong(String song) throws Exception {
      File music = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
      music.mkdirs();
      for(String name : new String[] {"a.mp3", "b.mp3", "c.mp3", "d.txt"}) {
         File file = new File(music, name);
         java.nio.file.Files.write(file.toPath(), new byte[16]);
         ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
      }
      service = Robolectric.buildService(AudioPlayerService.class).create().get();
      shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class), service.onBind(null));
      FileExplorerActivity explorer = (FileExplorerActivity)LauncherTest.launch();
      OpenFileTest.tap(explorer, Environment.DIRECTORY_MUSIC);
      OpenFileTest.tap(explorer, song);
      PopAudioPlayer player = Robolectric.buildActivity(PopAudioPlayer.class, shadowOf(explorer).getNextStartedActivity()).setup().get();
      startService();
      return player;
   }

   // The service takes the starts asked for so far.
   void startService() {
      for(android.content.Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
         service.onStartCommand(start, 0, 1);
      }
   }

   static String playing(PopAudioPlayer player) {
      ShadowLooper.idleMainLooper();
      return ((TextView)player.findViewById(R.id.music_name)).getText().toString();
   }

   // Next and Previous go through the folder's songs; a tap on a song of the player's list plays it.
   @Test
   public void folderSongsAreThePlaylist() throws Exception {
      PopAudioPlayer player = openSong("b.mp3");
      assertEquals("b.mp3", playing(player));
      player.findViewById(R.id.music_next).performClick();
      assertEquals("c.mp3", playing(player));
      player.findViewById(R.id.music_previous).performClick();
      player.findViewById(R.id.music_previous).performClick();
      assertEquals("a.mp3", playing(player));

      OpenFileTest.tap((RecyclerView)player.findViewById(R.id.recycle_list), "c.mp3");
      startService();
      assertEquals("c.mp3", playing(player));
      assertEquals(3, service.getPlaylistState().playlist.getItems().size());
   }
}
