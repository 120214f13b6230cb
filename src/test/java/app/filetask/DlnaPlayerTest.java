package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.pelvorix.dlna.core.DlnaManager;
import com.pelvorix.dlna.core.DlnaUpnpService;
import com.pelvorix.dlna.render.DlnaRenderer;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.StatsReporter;
import com.pelvorix.android.ui.dlna.dialog.RequestCastScreenToTVActivityDialog;
import com.pelvorix.android.ui.dlna.dialog.DeviceListDialog;
import com.pelvorix.fs.FileEntry2;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

import org.jupnp.UpnpServiceImpl;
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

   /** Idles the main looper until the condition holds, at most ten seconds. */
   private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
      for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
         shadowOf(Looper.getMainLooper()).idle();
         Thread.sleep(50);
      }
      assertTrue(condition.getAsBoolean());
   }

   /** The stats singletons keep the Application of the first test that reports an event. */
   @After
   public void forgetStatsSingletons() throws Exception {
      for (Class<?> type : new Class<?>[] { StatisticsManager.class, StatsReporter.class, com.dianxinos.dxservice.core.b.class }) {
         Field instance = type.getDeclaredField("instance");
         instance.setAccessible(true);
         instance.set(null, null);
      }
   }

   @Test
   public void rendererIsFoundAndPlaysOnLoopback() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      // The phone's Wi-Fi address is this machine's loopback: the stack binds there.
      WifiInfo wifi = ShadowWifiInfo.newInstance();
      shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
      WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
      shadowOf(wifiManager).setConnectionInfo(wifi);
      DlnaUpnpService service = Robolectric.buildService(DlnaUpnpService.class).create().get();
      shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DlnaUpnpService.class),
            service.onBind(new Intent()));

      // The TV is a second UPnP stack on the same loopback address, hosting the app's renderer.
      UpnpServiceImpl tvStack = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration(wifiManager));
      tvStack.startup();
      Field field = DlnaRenderer.class.getDeclaredField("upnpService");
      field.setAccessible(true);
      field.set(DlnaRenderer.getInstance(), tvStack);
      com.pelvorix.android.dlna.DlnaManager dlna = com.pelvorix.android.dlna.DlnaManager.getInstance();
      waitFor(() -> !DlnaManager.getInstance().getRemoteDevices().isEmpty());
      DlnaDevice tv = DlnaManager.getInstance().getRemoteDevices().get(0);
      assertTrue(tv.hasAvTransport());

      File movie = new File(app.getCacheDir(), "a b.mp4");
      try (FileOutputStream out = new FileOutputStream(movie)) {
         out.write("movie".getBytes("UTF-8"));
      }
      // The user picks the TV in the cast dialog, over the screen the user is on.
      android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
      final boolean[] played = new boolean[1];
      DeviceListDialog dialog = new DeviceListDialog(screen, new FileEntry2(movie.getAbsolutePath()), new PlayCallback() {
         public void onSuccess() {
            played[0] = true;
         }

         public void onFailure() {
         }
      });
      dialog.show();
      final RecyclerView list = dialog.findViewById(com.pelvorix.android.pop.R.id.devices_recycle_view);
      waitFor(() -> list.getChildCount() > 0);
      list.getChildAt(0).performClick();
      // The TV is handed the media server's URL of the file, and fetches it from there.
      waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
      Intent request = shadowOf(app).getNextStartedActivity();
      assertEquals(RequestCastScreenToTVActivityDialog.class.getName(), request.getComponent().getClassName());
      String uri = request.getStringExtra("device_play_uri");
      assertEquals("http://127.0.0.1:8191" + movie.getAbsolutePath().replace(" ", "%20"), uri);
      HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
      connection.setRequestProperty("Range", "bytes=1-");
      assertEquals(206, connection.getResponseCode());
      assertEquals("ovie", new String(connection.getInputStream().readAllBytes(), "UTF-8"));
      waitFor(() -> played[0]);
      // The TV's user lets the cast play.
      dlna.acceptConnection();
      waitFor(() -> tv.isPlaying());
   }
}
