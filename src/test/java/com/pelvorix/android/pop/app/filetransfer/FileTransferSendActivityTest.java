package com.pelvorix.android.pop.app.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.AppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.List;

import app.filetask.FileHistoryManager;
import app.filetask.FileShareServer;
import app.filetask.HistoryRecord;

/** A file sent from the send screen arrives at a phone's share server, whose history then holds it. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferSendActivityTest {

   private ActivityController<?> screen;

   @After
   public void tearDown() throws Exception {
      screen.pause().stop().destroy();
      FileShareServer.stop();
      FileShareServer.port = 42135;
      FileShareServer.deviceName = "ESuser";
      FileHistoryManager.getInstance().release();
      AppState.getInstance().putBoolean("has_transfer_history", false);
   }

   @Test
   public void sentFileIsReceivedAndListedInTheHistory() throws Exception {
      try (ServerSocket free = new ServerSocket(0)) {
         FileShareServer.port = free.getLocalPort();
      }
      File folder = new File(AppSettings.getInstance().getReceiveFolder());
      ShadowStatFs.registerStats(folder, 100, 100, 100);
      screen = Robolectric.buildActivity(FileTransferReceiveActivity.class).setup();
      File file = new File(Environment.getExternalStorageDirectory(), "song.mp3");
      file.getParentFile().mkdirs();
      try (FileOutputStream out = new FileOutputStream(file)) {
         out.write("hello".getBytes("UTF-8"));
      }

      assertTrue(FileTransferSendActivity.send("127.0.0.1", FileShareServer.port, java.util.Arrays.asList(file.getPath())));
      File received = new File(folder, "song.mp3");
      List<HistoryRecord> music = FileHistoryManager.getInstance().getRecordsByCategory(3);
      for (int i = 0; i < 500 && music.isEmpty(); i++) {
         ShadowLooper.idleMainLooper();
         Thread.sleep(20);
         music = FileHistoryManager.getInstance().getRecordsByCategory(3);
      }
      assertEquals(received.getPath(), music.get(0).path);
      assertEquals(FileHistoryManager.RECEIVED, music.get(0).direction);
      assertEquals(5, received.length());
   }
}
