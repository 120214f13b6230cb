package com.pelvorix.android.pop;

import static app.filetask.CastNotificationManagerTest.field;
import static app.filetask.DlnaPlayerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dlna.activity.DlnaDeviceFileSelectActivity;
import com.pelvorix.android.ui.dlna.dialog.RequestCastScreenToTVActivityDialog;
import com.pelvorix.android.view.DlnaDevicePage;
import com.pelvorix.android.view.LogPageViewTest;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.filetask.DeviceAdapter;
import app.filetask.DlnaDevice;
import app.filetask.DlnaPlayerTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.model.types.UDN;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 27: DLNA from the home list's device card, on the loopback network. */
@RunWith(RobolectricTestRunner.class)
public class DlnaHomeCardTest {

   // the phone and the TV (which hosts the phone's own renderer) on the loopback network
   private final DlnaPlayerTest network = new DlnaPlayerTest();

   @After
   public void tearDown() throws Exception {
      network.tearDown();
   }

   private static void layout(View view) {
      view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
      view.layout(0, 0, 480, 4000);
   }

   // The home list's device card opens the devices found on the (loopback) network, the phone's own
   // renderer among them; its dialog opens the media picker for it, and a song tapped there plays on
   // the renderer once its user lets it, which the device page then shows.
   @Test
   public void songCastFromTheHomeCardPlaysOnThePhonesRenderer() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      final UDN rendererUdn = network.startOnLoopback();
      File song = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
      song.getParentFile().mkdirs();
      try (FileOutputStream out = new FileOutputStream(song)) {
         out.write("song".getBytes("UTF-8"));
      }
      LogPageViewTest.MediaStoreProvider.paths = new String[] {song.getPath()};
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
      DlnaDevicePage page = (DlnaDevicePage) activity.getCurrentPage();
      final DeviceAdapter devices = (DeviceAdapter) field(DlnaDevicePage.class, "deviceAdapter").get(page);
      final DlnaDevice[] renderer = new DlnaDevice[1];
      waitFor(() -> {
         for (DlnaDevice device : devices.getItems()) {
            if (rendererUdn.equals(device.getDevice().getIdentity().getUdn())) {
               renderer[0] = device;
            }
         }
         return renderer[0] != null;
      });
      RecyclerView list = page.getRootView().findViewById(R.id.recycler_view);
      layout(list);
      // a moment later (a second tap at once is dropped) the renderer's row, below the list's
      // header, is tapped
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      list.findViewHolderForAdapterPosition(devices.indexOf(renderer[0]) + 1).itemView.performClick();
      shadowOf(Looper.getMainLooper()).idle();
      RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.connect_devices_recycle_view);
      rows.getChildAt(1).performClick();
      Intent picker = shadowOf(app).getNextStartedActivity();
      assertEquals(DlnaDeviceFileSelectActivity.class.getName(), picker.getComponent().getClassName());

      DlnaDeviceFileSelectActivity media = Robolectric.buildActivity(DlnaDeviceFileSelectActivity.class, picker).setup().get();
      RecyclerView songs = (RecyclerView) media.currentFragment.getView();
      layout(songs);
      assertEquals("song.mp3", ((TextView) songs.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
      songs.getChildAt(0).performClick();
      // The renderer asks its user, over the screen on top; Play plays the song from the phone's media server.
      final Intent[] request = new Intent[1];
      waitFor(() -> request[0] != null || (request[0] = shadowOf(media).getNextStartedActivity()) != null);
      assertEquals(RequestCastScreenToTVActivityDialog.class.getName(), request[0].getComponent().getClassName());
      Activity ask = Robolectric.buildActivity(RequestCastScreenToTVActivityDialog.class, request[0]).setup().get();
      ask.findViewById(R.id.device_play).performClick();
      assertEquals("http://127.0.0.1:" + network.port + song.getPath(), shadowOf(app).getNextStartedActivity().getDataString());
      waitFor(() -> page.getRootView().findViewById(R.id.status_layout).getVisibility() == View.VISIBLE);
      assertTrue(((TextView) page.getRootView().findViewById(R.id.summary_text)).getText().toString().contains(renderer[0].getFriendlyName2()));
   }
}
