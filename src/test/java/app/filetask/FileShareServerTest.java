package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static app.filetask.DlnaPlayerTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.LocalFileSharingActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferProcessActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferReceiveActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileShareServerTest {

   private ActivityController<?> screen;

   /** The share server takes a port that is free now. */
   @Before
   public void freePort() throws Exception {
      try (ServerSocket free = new ServerSocket(0)) {
         FileShareServer.port = free.getLocalPort();
      }
   }

   @After
   public void tearDown() throws Exception {
      waitFor(() -> !Task.hasRunningTask(HostFinder.class));
      if (screen != null) {
         screen.pause().stop().destroy();
      }
      FileShareServer.stop();
      FileShareServer.port = 42135;
      FileShareServer.deviceName = "ESuser";
   }

   /** Offers a five-byte file from "Bob" and gives the server's answer. */
   private static String offer(Socket sender) throws Exception {
      sender.setSoTimeout(10000);
      sender.getOutputStream().write(("MYPOST /notes.txt HTTP/1.1\r\nContent-Length: 5\r\nfiles-number: 1\r\n"
            + "sender-name: Bob\r\ncontent-type: text/plain\r\n\r\n").getBytes("UTF-8"));
      return new BufferedReader(new InputStreamReader(sender.getInputStream(), "UTF-8")).readLine();
   }

   // An offer that arrives while the receive screen is on top is taken at once: the file is
   // received into the receive folder and the transfer's screen names the sender.
   @Test
   public void offeredFileIsReceived() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      final File folder = new File(AppSettings.getInstance().getReceiveFolder());
      ShadowStatFs.registerStats(folder, 100, 100, 100);
      screen = Robolectric.buildActivity(FileTransferReceiveActivity.class).setup();
      try (Socket sender = new Socket(InetAddress.getLoopbackAddress(), FileShareServer.port)) {
         assertEquals("HTTP/1.1 200 OK", offer(sender));
         OutputStream out = sender.getOutputStream();
         out.write("hello".getBytes("UTF-8"));
         out.flush();
         waitFor(() -> new File(folder, "notes.txt").length() == 5);
      }
      assertEquals("hello", new String(Files.readAllBytes(new File(folder, "notes.txt").toPath()), "UTF-8"));
      Intent process = shadowOf(app).getNextStartedActivity();
      assertEquals(FileTransferProcessActivity.class.getName(), process.getComponent().getClassName());
      assertEquals("Bob", process.getStringExtra("device_name"));
   }

   // Without room for the offer in the receive folder it is refused and the receive screen closes;
   // the server still answers the next caller.
   @Test
   public void offerWithoutRoomIsRefused() throws Exception {
      File folder = new File(AppSettings.getInstance().getReceiveFolder());
      ShadowStatFs.registerStats(folder, 100, 0, 0);
      screen = Robolectric.buildActivity(FileTransferReceiveActivity.class).setup();
      try (Socket sender = new Socket(InetAddress.getLoopbackAddress(), FileShareServer.port)) {
         assertEquals("HTTP/1.1 404 Not Found", offer(sender));
         waitFor(() -> screen.get().isFinishing());
      }
      assertFalse(new File(folder, "notes.txt").exists());
      try (Socket caller = new Socket(InetAddress.getLoopbackAddress(), FileShareServer.port)) {
         caller.setSoTimeout(10000);
         caller.getOutputStream().write("GET /hostname HTTP/1.1\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
         assertEquals("HTTP/1.1 200 OK", new BufferedReader(new InputStreamReader(caller.getInputStream(), "UTF-8")).readLine());
      }
   }

   /** Offers notes.txt without a sender's name, and gives the dialog that asks about it. */
   private static android.app.Dialog offerUnnamed(Socket sender) throws Exception {
      sender.setSoTimeout(10000);
      sender.getOutputStream().write(("MYPOST /notes.txt HTTP/1.1\r\nContent-Length: 5\r\nfiles-number: 1\r\n"
            + "content-type: text/plain\r\n\r\n").getBytes("UTF-8"));
      waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
      return ShadowDialog.getLatestDialog();
   }

   // An offer from a sender that gives no name is asked about first; refusing it answers the
   // sender "not found".
   @Test
   public void unnamedOfferIsAskedAboutAndRefused() throws Exception {
      screen = Robolectric.buildActivity(android.app.Activity.class).setup();
      FileShareServer.start(null);
      try (Socket sender = new Socket(InetAddress.getLoopbackAddress(), FileShareServer.port)) {
         android.app.Dialog asked = offerUnnamed(sender);
         TextView title = asked.findViewById(com.pelvorix.android.pop.R.id.message);
         assertTrue(title.getText().toString(), title.getText().toString().endsWith(" wants to send you notes.txt"));
         ((DialogInterface.OnClickListener) asked).onClick(asked, DialogInterface.BUTTON_NEGATIVE);
         assertEquals("HTTP/1.1 404 Not Found", new BufferedReader(new InputStreamReader(sender.getInputStream(), "UTF-8")).readLine());
      }
   }

   // Accepting it asks for the folder; with room there, the sender is told to go on and the file
   // arrives in the folder picked.
   @Test
   public void acceptedOfferIsReceivedIntoThePickedFolder() throws Exception {
      final File folder = new File(com.pelvorix.android.pop.StorageConfig.getDefaultPath());
      ShadowStatFs.registerStats(folder, 100, 100, 100);
      screen = Robolectric.buildActivity(android.app.Activity.class).setup();
      FileShareServer.start(null);
      try (Socket sender = new Socket(InetAddress.getLoopbackAddress(), FileShareServer.port)) {
         android.app.Dialog asked = offerUnnamed(sender);
         ((DialogInterface.OnClickListener) asked).onClick(asked, DialogInterface.BUTTON_POSITIVE);
         waitFor(() -> ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().isShowing());
         android.app.Dialog picker = ShadowDialog.getLatestDialog();
         ((DialogInterface.OnClickListener) picker).onClick(picker, DialogInterface.BUTTON_POSITIVE);
         shadowOf(Looper.getMainLooper()).idle();
         assertEquals("HTTP/1.1 200 OK", new BufferedReader(new InputStreamReader(sender.getInputStream(), "UTF-8")).readLine());
         sender.getOutputStream().write("hello".getBytes("UTF-8"));
         waitFor(() -> new File(folder, "notes.txt").length() == 5);
      }
   }

   // The LAN share screen's host finder probes this phone's network (the loopback one here) for
   // share servers: those that answer are listed with the name they give, this phone left out.
   @Test
   public void hostFinderListsTheServersThatAnswer() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      WifiInfo wifi = ShadowWifiInfo.newInstance();
      shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
      shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
      screen = Robolectric.buildActivity(LocalFileSharingActivity.class).setup();
      waitFor(() -> !Task.hasRunningTask(HostFinder.class) && HostFinder.otherHosts(app).length > 0);
      shadowOf(Looper.getMainLooper()).idle();
      String[] found = HostFinder.otherHosts(app);
      for (String host : found) {
         assertTrue(host, host.matches("127\\.0\\.0\\.\\d+:" + FileShareServer.deviceName));
         assertFalse(host.startsWith("127.0.0.1:"));
      }
      ListView list = (ListView) ((android.view.ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
      assertTrue(list.getAdapter().getCount() > 0);
   }
}
