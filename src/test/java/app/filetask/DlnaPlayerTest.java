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
import com.pelvorix.dlna.render.player.MediaPlayer2;
import com.pelvorix.dlna.render.player.MediaPlayers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jupnp.UpnpServiceImpl;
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

      final BlockingQueue<String> started = new ArrayBlockingQueue<>(1);
      DlnaRenderer.getInstance().setMediaPlayers(new MediaPlayers() {
         @Override
         public void onPlayerStart(MediaPlayer2 player) {
            started.offer(player.getCurrentURI());
         }
      });
      // The TV is a second UPnP stack on the same loopback address, hosting the app's renderer.
      UpnpServiceImpl tvStack = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration(wifiManager));
      tvStack.startup();
      Field field = DlnaRenderer.class.getDeclaredField("upnpService");
      field.setAccessible(true);
      field.set(DlnaRenderer.getInstance(), tvStack);
      DlnaRenderer.getInstance().init(app);
      DlnaPlayer.getInstance().init(app);
      waitFor(() -> !DlnaManager.getInstance().getRemoteDevices().isEmpty());
      DlnaDevice tv = DlnaManager.getInstance().getRemoteDevices().get(0);
      assertTrue(tv.hasAvTransport());

      File movie = new File(app.getCacheDir(), "a b.mp4");
      try (FileOutputStream out = new FileOutputStream(movie)) {
         out.write("movie".getBytes("UTF-8"));
      }
      final boolean[] played = new boolean[1];
      DlnaPlayer.getInstance().setUriAndPlay(tv, movie.getAbsolutePath(), new PlayCallback() {
         public void onSuccess() {
            played[0] = true;
         }

         public void onFailure() {
         }
      });
      // The TV is handed the media server's URL of the file, and fetches it from there.
      String uri = started.poll(10, TimeUnit.SECONDS);
      assertEquals("http://127.0.0.1:8191" + movie.getAbsolutePath().replace(" ", "%20"), uri);
      HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
      connection.setRequestProperty("Range", "bytes=1-");
      assertEquals(206, connection.getResponseCode());
      assertEquals("ovie", new String(connection.getInputStream().readAllBytes(), "UTF-8"));
      waitFor(() -> played[0]);
      assertTrue(tv.isPlaying());
   }
}
