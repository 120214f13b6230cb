package com.pelvorix.android.pop;

import static app.filetask.CastNotificationManagerTest.field;
import static app.filetask.DlnaPlayerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.pelvorix.android.pop.app.AudioPlayerService;
import com.pelvorix.android.pop.app.PopAudioPlayer;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dlna.activity.DlnaDeviceFileSelectActivity;
import com.pelvorix.android.ui.dlna.dialog.RequestCastScreenToTVActivityDialog;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.view.DlnaDevicePage;
import com.pelvorix.android.view.LogPageViewTest;
import com.pelvorix.dlna.core.DlnaManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.filetask.DeviceAdapter;
import app.filetask.DlnaDevice;
import app.filetask.DlnaPlayerTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.UpnpService;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.model.types.UDN;
import org.jupnp.support.avtransport.callback.GetMediaInfo;
import org.jupnp.support.avtransport.callback.GetPositionInfo;
import org.jupnp.support.avtransport.callback.GetTransportInfo;
import org.jupnp.support.avtransport.callback.Pause;
import org.jupnp.support.avtransport.callback.Play;
import org.jupnp.support.avtransport.callback.Seek;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.renderingcontrol.callback.SetVolume;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** DLNA from the home list's device card, on the loopback network. */
@RunWith(RobolectricTestRunner.class)
public class DlnaHomeCardTest {

   // the phone and the TV (which hosts the phone's own renderer) on the loopback network
   private final DlnaPlayerTest network = new DlnaPlayerTest();

   @After
   public void tearDown() throws Exception {
      network.tearDown();
      new com.pelvorix.android.pop.app.PopAudioPlayerTest().forgetSingletons();
      // the next test's clock starts again, and a tap soon after this test's last would be dropped
      field(StringUtils.class, "lastClickTime").set(null, 0L);
   }

   private static void layout(View view) {
      view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
      view.layout(0, 0, 480, 4000);
   }

   private final Application app = RuntimeEnvironment.getApplication();
   private DlnaDevicePage page;
   private DlnaDevice renderer;
   private Service transport;

   // The home list's device card opens the devices found on the (loopback) network, the phone's own
   // renderer among them; its dialog opens the media picker for it, of the Music folder's songs.
   private DlnaDeviceFileSelectActivity openPicker(String... songs) throws Exception {
      final UDN rendererUdn = network.startOnLoopback();
      String[] paths = new String[songs.length];
      for (int i = 0; i < songs.length; i++) {
         File song = new File(Environment.getExternalStorageDirectory(), "Music/" + songs[i]);
         song.getParentFile().mkdirs();
         try (FileOutputStream out = new FileOutputStream(song)) {
            out.write("song".getBytes("UTF-8"));
         }
         paths[i] = song.getPath();
         // played from the phone's media server, each lasts 60 seconds
         ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:" + network.port + song.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
      }
      LogPageViewTest.MediaStoreProvider.paths = paths;
      Robolectric.setupContentProvider(LogPageViewTest.MediaStoreProvider.class, "media");

      FileExplorerActivity activity = (FileExplorerActivity) LauncherTest.launch();
      RecyclerView home = activity.getCurrentPage().getRootView().findViewById(R.id.recycle_list);
      int card = 0;
      while (home.getAdapter().getItemViewType(card) != 8) {
         card++;
      }
      home.scrollToPosition(card);
      layout(home);
      home.findViewHolderForAdapterPosition(card).itemView.performClick();
      page = (DlnaDevicePage) activity.getCurrentPage();
      final DeviceAdapter devices = (DeviceAdapter) field(DlnaDevicePage.class, "deviceAdapter").get(page);
      waitFor(() -> {
         for (DlnaDevice device : devices.getItems()) {
            if (rendererUdn.equals(device.getDevice().getIdentity().getUdn())) {
               renderer = device;
            }
         }
         return renderer != null;
      });
      RecyclerView list = page.getRootView().findViewById(R.id.recycler_view);
      layout(list);
      // a moment later (a second tap at once is dropped) the renderer's row, below the list's
      // header, is tapped
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      list.findViewHolderForAdapterPosition(devices.indexOf(renderer) + 1).itemView.performClick();
      shadowOf(Looper.getMainLooper()).idle();
      RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.connect_devices_recycle_view);
      rows.getChildAt(1).performClick();
      Intent picker = shadowOf(app).getNextStartedActivity();
      assertEquals(DlnaDeviceFileSelectActivity.class.getName(), picker.getComponent().getClassName());
      DlnaDeviceFileSelectActivity media = Robolectric.buildActivity(DlnaDeviceFileSelectActivity.class, picker).setup().get();
      layout(media.currentFragment.getView());
      return media;
   }

   // The song of the picker's row is tapped, and the renderer's user, asked over the screen on top,
   // lets it play: Play opens the song's URL on the phone's media server.
   private Intent cast(DlnaDeviceFileSelectActivity media, int row) throws Exception {
      ((RecyclerView) media.currentFragment.getView()).getChildAt(row).performClick();
      final Intent[] request = new Intent[1];
      waitFor(() -> {
         for (Intent started; request[0] == null && (started = shadowOf(app).getNextStartedActivity()) != null;) {
            if (RequestCastScreenToTVActivityDialog.class.getName().equals(started.getComponent().getClassName())) {
               request[0] = started;
            }
         }
         return request[0] != null;
      });
      Activity ask = Robolectric.buildActivity(RequestCastScreenToTVActivityDialog.class, request[0]).setup().get();
      ask.findViewById(R.id.device_play).performClick();
      return shadowOf(app).getNextStartedActivity();
   }

   // A song tapped in the picker plays on the renderer once its user lets it, which the device page
   // then shows.
   @Test
   public void songCastFromTheHomeCardPlaysOnThePhonesRenderer() throws Exception {
      DlnaDeviceFileSelectActivity media = openPicker("song.mp3");
      RecyclerView songs = (RecyclerView) media.currentFragment.getView();
      assertEquals("song.mp3", ((TextView) songs.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
      File song = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
      assertEquals("http://127.0.0.1:" + network.port + song.getPath(), cast(media, 0).getDataString());
      waitFor(() -> page.getRootView().findViewById(R.id.status_layout).getVisibility() == View.VISIBLE);
      assertTrue(((TextView) page.getRootView().findViewById(R.id.summary_text)).getText().toString().contains(renderer.getFriendlyName()));
   }

   // The picker shows in bold the song that plays on the device, a "#" in its name too.
   @Test
   public void pickerShowsInBoldTheSongPlayingOnTheDevice() throws Exception {
      musicService();
      DlnaDeviceFileSelectActivity media = openPicker("a #1.mp3");
      cast(media, 0);
      final RecyclerView songs = (RecyclerView) media.currentFragment.getView();
      waitFor(() -> bold(songs));
      assertTrue(bold(songs));
   }

   // Whether the picker's first song shows in bold, once laid out.
   private static boolean bold(RecyclerView songs) {
      layout(songs);
      android.graphics.Typeface face = ((TextView) songs.getChildAt(0).findViewById(android.R.id.text1)).getTypeface();
      return face != null && face.getStyle() == android.graphics.Typeface.BOLD;
   }

   // A song whose name holds a quote, cast to the phone, plays in the app's music player too.
   @Test
   public void castSongWithAQuoteInItsNameOpensTheMusicPlayer() throws Exception {
      musicService();
      assertEquals(new ComponentName(app, PopAudioPlayer.class), cast(openPicker("don't.mp3"), 0).getComponent());
   }

   // Two songs cast to the phone play in turn in the app's music player; the controller reads the
   // second one playing at its status check, and its pause, seek and volume act on the player.
   @Test
   public void castSongsPlayInTheMusicPlayerThatTheControllerDrives() throws Exception {
      AudioPlayerService service = musicService();
      DlnaDeviceFileSelectActivity media = openPicker("a.mp3", "b.mp3");
      ActivityController<PopAudioPlayer> player = Robolectric.buildActivity(PopAudioPlayer.class, cast(media, 0)).setup();
      startService(service);
      assertTrue(service.getPlaylistState().getCurrent().path.endsWith("/a.mp3"));
      player.newIntent(cast(media, 1));
      // the music player, bound again, joins the renderer as the phone's main thread runs on
      shadowOf(Looper.getMainLooper()).idle();
      startService(service);
      assertTrue(service.getPlaylistState().getCurrent().path.endsWith("/b.mp3"));
      transport = renderer.getDevice().findService(new UDAServiceType("AVTransport"));
      assertEquals(TransportState.PLAYING, check());
      assertTrue(service.isStarted() && !service.isPaused());

      DlnaManager.getInstance().execute(new Pause(transport) {
         public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
         }
      });
      waitFor(() -> service.isPaused());
      assertEquals(TransportState.PAUSED_PLAYBACK, check());
      DlnaManager.getInstance().execute(new Seek(transport, "00:00:59") {
         public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
         }
      });
      waitFor(() -> service.getPosition() == 59000);
      // the volume, from a controller on the renderer's own stack: the app's controller takes AVTransport only
      UpnpService tv = (UpnpService) field(DlnaPlayerTest.class, "tvStack").get(network);
      Service volume = tv.getRegistry().getLocalDevice(renderer.getDevice().getIdentity().getUdn(), true).findService(new UDAServiceType("RenderingControl"));
      tv.getControlPoint().execute(new SetVolume(volume, 40) {
         public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
         }
      });
      AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
      waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == Math.round(0.4f * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
      // played on, the song ends a second later, and the controller's next check reads it stopped
      DlnaManager.getInstance().execute(new Play(transport) {
         public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
         }
      });
      waitFor(() -> !service.isPaused());
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
      assertFalse(service.isStarted());
      assertEquals(TransportState.STOPPED, check());
      player.destroy();
   }

   // The controller reads the song's duration, and the position played, before and after its seek.
   @Test
   public void controllerReadsThePositionAndTheDurationOfTheCastSong() throws Exception {
      AudioPlayerService service = musicService();
      ActivityController<PopAudioPlayer> player = Robolectric.buildActivity(PopAudioPlayer.class, cast(openPicker("a.mp3"), 0)).setup();
      startService(service);
      transport = renderer.getDevice().findService(new UDAServiceType("AVTransport"));
      // the song starts, then plays five seconds
      waitFor(() -> !service.isPreparing());
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
      assertEquals("00:01:00 00:00:05 00:00:05 00:01:00", position());
      DlnaManager.getInstance().execute(new Seek(transport, "00:00:30") {
         public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
         }
      });
      // it plays on from there, and the clock may tick meanwhile
      waitFor(() -> service.getPosition() >= 30000);
      assertEquals("00:01:00 00:00:30 00:00:30 00:01:00", position());
      player.destroy();
   }

   // The app's music player, bound as the renderer's.
   private AudioPlayerService musicService() {
      shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp3", "audio/mpeg");
      AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
      shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioPlayerService.class),
            new ComponentName(app, AudioPlayerService.class), service.onBind(null));
      return service;
   }

   // The controller's position check: the track's duration, the relative and absolute times, then the media's duration.
   private String position() throws Exception {
      final String[] read = new String[2];
      DlnaManager.getInstance().execute(new GetMediaInfo(transport) {
         public void received(ActionInvocation invocation, MediaInfo info) {
            read[1] = info.getMediaDuration();
         }

         public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
         }
      });
      DlnaManager.getInstance().execute(new GetPositionInfo(transport) {
         public void received(ActionInvocation invocation, PositionInfo info) {
            read[0] = info.getTrackDuration() + " " + info.getRelTime() + " " + info.getAbsTime();
         }

         public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
         }
      });
      waitFor(() -> read[0] != null && read[1] != null);
      return read[0] + " " + read[1];
   }

   // The controller's status check, as the renderer answers it.
   private TransportState check() throws Exception {
      final TransportState[] state = new TransportState[1];
      DlnaManager.getInstance().execute(new GetTransportInfo(transport) {
         public void received(ActionInvocation invocation, TransportInfo info) {
            state[0] = info.getCurrentTransportState();
         }

         public void failure(ActionInvocation invocation, UpnpResponse response, String message) {
         }
      });
      waitFor(() -> state[0] != null);
      return state[0];
   }

   // The service takes the starts asked for so far.
   private void startService(AudioPlayerService service) {
      for (Intent start; (start = shadowOf(app).getNextStartedService()) != null;) {
         service.onStartCommand(start, 0, 1);
      }
   }
}
