package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.pelvorix.dlna.core.DlnaManager;
import com.pelvorix.dlna.core.DlnaUpnpService;
import com.pelvorix.dlna.render.DlnaRenderer;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.StatsReporter;
import com.pelvorix.android.ui.dlna.dialog.RequestCastScreenToTVActivityDialog;
import com.pelvorix.android.ui.dlna.dialog.DeviceListDialog;
import com.pelvorix.fs.BaseFileEntry;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.UUID;
import java.net.URI;

import android.widget.TextView;
import com.pelvorix.android.ui.dlna.activity.DlnaDeviceFileSelectActivity;
import com.pelvorix.android.ui.dlna.dialog.DeviceConnectDialog;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteDeviceIdentity;
import org.jupnp.model.meta.RemoteService;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDAServiceId;
import org.jupnp.model.types.UDAServiceType;

import org.jupnp.UpnpServiceImpl;
import org.jupnp.model.types.UDN;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.teleal.cling.android.AndroidUpnpServiceConfiguration;

@RunWith(RobolectricTestRunner.class)
public class DlnaPlayerTest {

   private UpnpServiceImpl tvStack;
   private DlnaUpnpService phoneService;

   /** Idles the main looper until the condition holds, at most thirty seconds. */
   public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
      long deadline = System.currentTimeMillis() + 30000;
      while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
         shadowOf(Looper.getMainLooper()).idle();
         Thread.sleep(50);
      }
      assertTrue(condition.getAsBoolean());
   }

   private static Object field(Class<?> type, Object target, String name) throws Exception {
      Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(target);
   }

   private static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
      Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      field.set(target, value);
   }

   /** Stops both UPnP stacks, the media server and the DLNA threads, and forgets the singletons. */
   @After
   public void tearDown() throws Exception {
      if (tvStack != null) {
         tvStack.shutdown();
      }
      if (phoneService != null) {
         phoneService.onDestroy();
      }
      Object provider = field(DlnaPlayer.class, DlnaPlayer.getInstance(), "mediaServerProvider");
      Object server = provider == null ? null : field(DefaultMediaServerProvider.class, provider, "server");
      if (server != null) {
         ((HttpMediaServer) server).stop();
      }
      ((android.os.HandlerThread) field(DlnaPlayer.class, DlnaPlayer.getInstance(), "refreshThread")).quit();
      Thread poller = (Thread) field(DlnaRenderer.class, DlnaRenderer.getInstance(), "pollingThread");
      if (poller != null) {
         poller.interrupt();
      }
      for (Class<?> type : new Class<?>[] { StatisticsManager.class, StatsReporter.class, com.dianxinos.dxservice.core.b.class,
            DlnaPlayer.class, DlnaRenderer.class, DlnaManager.class, com.pelvorix.android.dlna.DlnaManager.class,
            CastNotificationManager.class, NotificationChannelHelper.class }) {
         setField(type, null, "instance", null);
      }
   }

   // The engine may connect before its UPnP service is there: the renderer then joins the
   // registry on the next start, with the device it built the first time.
   @Test
   public void rendererJoinsTheRegistryWhenTheServiceComesLate() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      WifiInfo wifi = ShadowWifiInfo.newInstance();
      shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
      WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
      shadowOf(wifiManager).setConnectionInfo(wifi);
      DlnaRenderer.getInstance().init(app);
      shadowOf(Looper.getMainLooper()).idle();
      tvStack = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration(wifiManager));
      tvStack.startup();
      setField(DlnaRenderer.class, DlnaRenderer.getInstance(), "upnpService", tvStack);
      DlnaRenderer.getInstance().start();
      assertTrue(tvStack.getRegistry().getLocalDevice(NetworkHelper.getRendererUdn(), true) != null);
   }

   @Test
   public void deviceDialogOpensTheMediaPickerForTheDevice() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      RemoteService avTransport = new RemoteService(new UDAServiceType("AVTransport"), new UDAServiceId("AVTransport"),
            URI.create("/av.xml"), URI.create("/av/control"), URI.create("/av/event"));
      DlnaDevice tv = new DlnaDevice(new RemoteDevice(new RemoteDeviceIdentity(new UDN(UUID.randomUUID()), 1800,
            new URL("http://127.0.0.1:1/desc.xml"), null, InetAddress.getByName("127.0.0.1")),
            new UDADeviceType("MediaRenderer"), new DeviceDetails("Living room TV"), avTransport));
      android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
      DeviceConnectDialog dialog = new DeviceConnectDialog(screen, tv);
      dialog.show();
      shadowOf(Looper.getMainLooper()).idle();
      RecyclerView rows = dialog.findViewById(com.pelvorix.android.pop.R.id.connect_devices_recycle_view);
      // The header names the device; the row below it opens the media picker for it.
      TextView title = rows.getChildAt(0).findViewById(com.pelvorix.android.pop.R.id.dlna_device_title);
      assertEquals("Living room TV", title.getText().toString());
      rows.getChildAt(1).performClick();
      assertFalse(dialog.isShowing());
      Intent picker = shadowOf(app).getNextStartedActivity();
      assertEquals(DlnaDeviceFileSelectActivity.class.getName(), picker.getComponent().getClassName());
      assertEquals(tv, com.pelvorix.android.dlna.DlnaManager.getInstance().getCurrentDevice());
   }

   /** The media server's port, once startOnLoopback took it. */
   public int port;

   /**
    * The phone's Wi-Fi address is this machine's loopback: its UPnP service binds there, and so
    * does the TV, a second stack that hosts the app's renderer; the media server takes a port that
    * is free now. Other UPnP stacks on this machine answer there too: the TV is told apart by its
    * own device id, which this returns.
    */
   public UDN startOnLoopback() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
      WifiInfo wifi = ShadowWifiInfo.newInstance();
      shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
      WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
      shadowOf(wifiManager).setConnectionInfo(wifi);
      phoneService = Robolectric.buildService(DlnaUpnpService.class).create().get();
      shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DlnaUpnpService.class),
            phoneService.onBind(new Intent()));
      try (ServerSocket free = new ServerSocket(0)) {
         port = free.getLocalPort();
      }
      DlnaPlayer.getInstance().setMediaServerProvider(new DefaultMediaServerProvider() {
         @Override
         public int getPort() {
            return port;
         }
      });
      tvStack = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration(wifiManager));
      tvStack.startup();
      setField(DlnaRenderer.class, DlnaRenderer.getInstance(), "upnpService", tvStack);
      return NetworkHelper.getRendererUdn();
   }

   @Test
   public void rendererIsFoundAndPlaysOnLoopback() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      final UDN tvUdn = startOnLoopback();
      com.pelvorix.android.dlna.DlnaManager dlna = com.pelvorix.android.dlna.DlnaManager.getInstance();
      final DlnaDevice[] found = new DlnaDevice[1];
      waitFor(() -> {
         for (DlnaDevice device : DlnaManager.getInstance().getRemoteDevices()) {
            if (tvUdn.equals(device.getDevice().getIdentity().getUdn())) {
               found[0] = device;
            }
         }
         return found[0] != null;
      });
      final DlnaDevice tv = found[0];
      assertTrue(tv.hasAvTransport());

      File movie = new File(app.getCacheDir(), "a b.mp4");
      try (FileOutputStream out = new FileOutputStream(movie)) {
         out.write("movie".getBytes("UTF-8"));
      }
      // The user picks the TV in the cast dialog, over the screen the user is on.
      android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
      final boolean[] played = new boolean[1];
      DeviceListDialog dialog = new DeviceListDialog(screen, new BaseFileEntry(movie.getAbsolutePath()), new PlayCallback() {
         public void onSuccess() {
            played[0] = true;
         }

         public void onFailure() {
         }
      });
      dialog.show();
      final RecyclerView list = dialog.findViewById(com.pelvorix.android.pop.R.id.devices_recycle_view);
      final DeviceAdapter adapter = (DeviceAdapter) list.getAdapter();
      waitFor(() -> adapter.indexOf(tv) >= 0 && list.findViewHolderForAdapterPosition(adapter.indexOf(tv)) != null);
      list.findViewHolderForAdapterPosition(adapter.indexOf(tv)).itemView.performClick();
      // The TV is handed the media server's URL of the file, and fetches it from there.
      final String uri = "http://127.0.0.1:" + port + movie.getAbsolutePath().replace(" ", "%20");
      final boolean[] requested = new boolean[1];
      waitFor(() -> {
         for (Intent request; (request = shadowOf(app).getNextStartedActivity()) != null;) {
            requested[0] |= RequestCastScreenToTVActivityDialog.class.getName().equals(request.getComponent().getClassName())
                  && uri.equals(request.getStringExtra("device_play_uri"));
         }
         return requested[0];
      });
      HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
      connection.setRequestProperty("Range", "bytes=1-");
      assertEquals(206, connection.getResponseCode());
      assertEquals("ovie", new String(connection.getInputStream().readAllBytes(), "UTF-8"));
      waitFor(() -> played[0]);
      // The ongoing cast notification names the TV.
      NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
      assertEquals(1, shadowOf(notifications).size());
      // The TV's user lets the cast play.
      dlna.acceptConnection();
      waitFor(() -> tv.isPlaying());
   }
}
