package com.pelvorix.android.ui.dlna;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.R;
import com.pelvorix.dlna.core.DlnaManager;

import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.filetask.CastNotificationManagerTest;
import app.filetask.DeviceAdapter;
import app.filetask.DlnaRegistryListener;
import app.filetask.SceneSchedulerTest;

import static app.filetask.CastNotificationManagerTest.field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;
import org.jupnp.model.meta.RemoteService;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDAServiceId;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.model.types.UDN;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DlnaDeviceCardTest {

   // the home list's card of every launch counts its intro in the shared settings
   @Before
   @After
   public void tearDown() throws Exception {
      CastNotificationManagerTest.forgetDlna();
      SceneSchedulerTest.forgetStatsSingletons();
      field(AppState.class, "instance").set(null, null);
   }

   // The home list's row scans when it is bound: the TV the registry finds is listed, and when it
   // leaves, the card offers its intro instead.
   @Test
   public void listsTheDevicesTheScanFinds() throws Exception {
      Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
      DlnaDeviceCard card = new DlnaDeviceCard(screen);
      View progress = card.itemView.findViewById(R.id.dlna_card_progress);
      View list = card.itemView.findViewById(R.id.dlna_card_list_layout);
      View intro = card.itemView.findViewById(R.id.dlna_card_intro);
      DeviceAdapter adapter = (DeviceAdapter) ((RecyclerView) card.itemView.findViewById(R.id.dlna_card_list)).getAdapter();
      card.onDataChanged(null);
      assertEquals(View.VISIBLE, progress.getVisibility());

      RemoteDevice tv = new RemoteDevice(new RemoteDeviceIdentity(new UDN(UUID.randomUUID()), 1800,
            new URL("http://127.0.0.1:1/desc.xml"), null, InetAddress.getByName("127.0.0.1")),
            new UDADeviceType("MediaRenderer"), new DeviceDetails("Living room TV"), new RemoteService(new UDAServiceType("AVTransport"),
            new UDAServiceId("AVTransport"), URI.create("/av.xml"), URI.create("/av/control"), URI.create("/av/event")));
      DlnaRegistryListener registry = (DlnaRegistryListener) field(DlnaManager.class, "registryListener").get(DlnaManager.getInstance());
      registry.remoteDeviceAdded(null, tv);
      shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
      assertEquals(1, adapter.getItemCount());
      assertEquals("Living room TV", adapter.getDevice(0).getFriendlyName());
      assertEquals(View.GONE, progress.getVisibility());
      assertEquals(View.VISIBLE, list.getVisibility());
      assertEquals(View.GONE, intro.getVisibility());

      registry.remoteDeviceRemoved(null, tv);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(0, adapter.getItemCount());
      assertEquals(View.GONE, list.getVisibility());
      assertEquals(View.VISIBLE, intro.getVisibility());
   }

   // The intro is offered a limited number of times: an empty scan past the cap leaves it hidden.
   @Test
   public void introStopsAtItsCap() {
      Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
      AppState.getInstance().putInt("dlna_intro_card_show_count", 2);
      for (int visibility : new int[] { View.VISIBLE, View.GONE }) {
         DlnaDeviceCard card = new DlnaDeviceCard(screen);
         card.onDataChanged(null);
         shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
         assertEquals(visibility, card.itemView.findViewById(R.id.dlna_card_intro).getVisibility());
      }
   }
}
