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

import app.filetask.PlaylistTrack;
import app.filetask.FileItemList;
import app.filetask.PlaylistManager;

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

   // Next while paused makes the next song current, stopped, and the player names it at once; Play plays it.
   @Test
   public void nextWhilePausedNamesTheNextSong() throws Exception {
      PopAudioPlayer player = openSong("b.mp3");
      assertEquals("b.mp3", playing(player));
      player.findViewById(R.id.music_play).performClick();
      player.findViewById(R.id.music_next).performClick();
      assertEquals("c.mp3", playing(player));
      assertEquals(false, service.isStarted());
      player.findViewById(R.id.music_play).performClick();
      assertEquals("c.mp3", playing(player));
      assertEquals(true, service.isStarted() && !service.isPaused());
   }

   // The view under root showing the text; with none, the first edit box.
   static android.view.View find(android.view.View root, String text) {
      if(root instanceof TextView && (text == null ? root instanceof android.widget.EditText : text.contentEquals(((TextView)root).getText()))) {
         return root;
      }
      for(int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup)root).getChildCount(); i++) {
         android.view.View found = find(((android.view.ViewGroup)root).getChildAt(i), text);
         if(found != null) {
            return found;
         }
      }
      return null;
   }

   // Picks the menu bar's item, then the playlist of the name in its dialog.
   static void addOrRemove(PopAudioPlayer player, int item, String list) {
      ((android.view.View)find(player.getWindow().getDecorView(), player.getString(item)).getParent()).performClick();
      android.widget.ListView names = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView();
      for(int i = 0; i < names.getCount(); i++) {
         if(list.equals(((FileItemList)names.getItemAtPosition(i)).getTitle())) {
            names.performItemClick(null, i, i);
         }
      }
      ShadowLooper.idleMainLooper();
   }

   static String songs(String list) {
      java.util.List<String> names = new java.util.ArrayList<>();
      for(PlaylistTrack song : PlaylistManager.getInstance().getList(list).getItems()) {
         names.add(new File(song.path).getName());
      }
      return names.toString();
   }

   // The menu bar under the player adds the song playing to a playlist named or picked by name, and takes it out of one.
   @Test
   public void menuBarAddsSongsToPlaylistsAndRemovesThem() throws Exception {
      PopAudioPlayer player = openSong("b.mp3");
      assertEquals("b.mp3", playing(player));
      ((android.view.View)find(player.getWindow().getDecorView(), player.getString(R.string.playlist_add)).getParent()).performClick();
      android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
      ((TextView)find(dialog.getWindow().getDecorView(), null)).setText("Road");
      dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
      player.findViewById(R.id.music_next).performClick();
      assertEquals("c.mp3", playing(player));
      addOrRemove(player, R.string.playlist_add, "Road");
      assertEquals("[b.mp3, c.mp3]", songs("Road"));

      addOrRemove(player, R.string.playlist_remove, "Road");
      assertEquals("[b.mp3]", songs("Road"));
   }
}
