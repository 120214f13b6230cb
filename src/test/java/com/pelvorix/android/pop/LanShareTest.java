package com.pelvorix.android.pop;

import static app.filetask.DlnaPlayerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.app.filetransfer.FileTransferReceiveActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferSendActivity;
import com.pelvorix.android.pop.app.filetransfer.TransferFileSelectActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.adapter.ListAdapter_NewNavi;
import com.pelvorix.android.ui.navigation.NavigationDrawerControllerTest;
import com.pelvorix.android.ui.topclassify.ClassifyStatsLoader;
import com.pelvorix.android.ui.view.NaviListView;
import com.pelvorix.android.view.FileSendView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import app.filetask.FileHistoryManager;
import app.filetask.FileShareServer;
import app.filetask.HostFinder;
import app.filetask.SceneSchedulerTest;
import app.filetask.Task;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

/** Files sent from the LAN transfer page's Send reach another phone's Receive, on loopback. */
@RunWith(RobolectricTestRunner.class)
public class LanShareTest {

   // the share server, the host finder and the history are the process's
   @Before
   @After
   public void tearDown() throws Exception {
      waitFor(() -> !Task.hasRunningTask(HostFinder.class));
      FileShareServer.stop();
      FileShareServer.port = 42135;
      FileShareServer.deviceName = "ESuser";
      FileHistoryManager.getInstance().release();
      AppState.getInstance().putBoolean("has_transfer_history", false);
      SceneSchedulerTest.forgetStatsSingletons();
      // this test's storage is another one
      com.pelvorix.android.util.FileUtils.setMountChanged(true);
   }

   private static File newFile(String name, String text) throws Exception {
      File file = new File(Environment.getExternalStorageDirectory(), name);
      file.getParentFile().mkdirs();
      try (FileOutputStream out = new FileOutputStream(file)) {
         out.write(text.getBytes("UTF-8"));
      }
      return file;
   }

   /** The drawer's Network > Send files: the LAN transfer page, past the first visit's guide to sending. */
   private static FileSendView openSendPage(FileExplorerActivity activity) {
      activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
      NavigationDrawerControllerTest.settle(activity);
      NaviListView drawer = (NaviListView) activity.findViewById(R.id.navi_explistview);
      ((ListAdapter_NewNavi) drawer.getExpandableListAdapter()).getChildView(2, 5, false, null, drawer).performClick();
      NavigationDrawerControllerTest.settle(activity);
      shadowOf(activity).getNextStartedActivity();
      return (FileSendView) activity.getCurrentPage();
   }

   // Both phones are this one here: the sender's page Send picks two files and lists the phones its
   // host finder found on the (loopback) network; the other phone's user presses Receive, the
   // sender taps that phone, and both files arrive, in one offer, in the receive folder and in the history.
   @Test
   public void twoFilesSentFromSendArriveAtReceive() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      try (ServerSocket free = new ServerSocket(0)) {
         FileShareServer.port = free.getLocalPort();
      }
      WifiInfo wifi = ShadowWifiInfo.newInstance();
      shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
      shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
      newFile("a.txt", "first");
      newFile("b.txt", "second one");
      File folder = new File(AppSettings.getInstance().getReceiveFolder());
      ShadowStatFs.registerStats(folder, 100, 100, 100);

      FileExplorerActivity activity = (FileExplorerActivity) LauncherTest.launch();
      FileSendView page = openSendPage(activity);
      page.getRootView().findViewById(R.id.start_send).performClick();
      Activity select = Robolectric.buildActivity(TransferFileSelectActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
      ViewGroup content = (ViewGroup) select.findViewById(android.R.id.content);
      ListView files = (ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
      for (int i = 0; i < files.getCount(); i++) {
         if (files.getItemAtPosition(i).toString().matches("[ab]\\.txt")) {
            files.performItemClick(null, i, i);
         }
      }
      ((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
      Activity send = Robolectric.buildActivity(FileTransferSendActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
      final ListView hosts = (ListView) ((ViewGroup) send.findViewById(android.R.id.content)).getChildAt(0);
      waitFor(() -> !Task.hasRunningTask(HostFinder.class) && hosts.getCount() > 0);

      page.getRootView().findViewById(R.id.start_receive).performClick();
      Robolectric.buildActivity(FileTransferReceiveActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
      hosts.performItemClick(null, 0, 0);
      // the page's history then lists the two files sent and the two received: the kinds' row, the
      // day's header of the one name both phones have here, the four files
      final RecyclerView history = page.getRootView().findViewById(R.id.list_recents);
      waitFor(() -> FileHistoryManager.getInstance().getRecordsByCategory(5).size() == 4 && history.getAdapter().getItemCount() == 6);
      assertEquals("first", new String(Files.readAllBytes(new File(folder, "a.txt").toPath()), "UTF-8"));
      assertEquals("second one", new String(Files.readAllBytes(new File(folder, "b.txt").toPath()), "UTF-8"));
      // the two went in one offer: the receiving phone opened one transfer screen for them
      int receiving = 0;
      for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
         receiving += started.getBooleanExtra("receiving", false) ? 1 : 0;
      }
      assertEquals(1, receiving);
   }

   // The page's row of kinds counts the files that came since each kind was last opened: opening
   // the apps clears their count, the music keeps its own; the home's classify card, whose kinds
   // are numbered otherwise, keeps the time it counts new files from.
   @Test
   public void openedKindIsNoLongerNewOnlyOnTheTransferPage() throws Exception {
      FileHistoryManager.getInstance().addRecord(newFile("a.apk", "").getPath(), "Phone A", FileHistoryManager.RECEIVED);
      FileHistoryManager.getInstance().addRecord(newFile("b.mp3", "").getPath(), "Phone A", FileHistoryManager.RECEIVED);
      FileExplorerActivity activity = (FileExplorerActivity) LauncherTest.launch();
      FileSendView page = openSendPage(activity);
      final RecyclerView history = page.getRootView().findViewById(R.id.list_recents);
      waitFor(() -> history.getAdapter().getItemCount() == 4);
      history.measure(0, 0);
      history.layout(0, 0, 480, 2000);
      final ViewGroup kinds = (ViewGroup) history.findViewHolderForAdapterPosition(0).itemView;
      waitFor(() -> ((TextView) kinds.getChildAt(0)).getText().toString().equals("Apps (1 new)"));
      kinds.getChildAt(0).performClick();
      assertEquals("filesend://1", page.getPath());
      activity.onBackPressed();
      waitFor(() -> ((TextView) kinds.getChildAt(0)).getText().toString().equals("Apps"));
      assertEquals("Music (1 new)", ((TextView) kinds.getChildAt(2)).getText().toString());
      assertTrue(ClassifyStatsLoader.getStartTime(1) < System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
   }
}
