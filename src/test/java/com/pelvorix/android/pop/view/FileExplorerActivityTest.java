package com.pelvorix.android.pop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.pelvorix.android.view.BaseDevicePage;
import com.pelvorix.fs.FileObjectFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerActivityTest {
   // The main window's start reports events: the stats singletons keep this test's application.
   @After
   public void forgetStatsSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
      // the clipboard drawer's selections outlive the window
      com.pelvorix.android.view.OperationBarManager.clearAll();
      com.pelvorix.android.view.OperationBarManager.release();
   }

   private static void idle(BaseDevicePage page) throws InterruptedException {
      // the listing runs on a worker thread: wait for it in real time, up to 10 s under a loaded CI
      for(int i = 0; i < 500 && page.isRefreshing(); i++) {
         ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
         Thread.sleep(20);
      }
      ShadowLooper.idleMainLooper();
   }

   // A tap on a folder opens it in the window; back goes up to the storage root again.
   @Test
   public void folderOpensAndBackGoesUp() throws Exception {
      File root = Environment.getExternalStorageDirectory();
      new File(root, "Music/albums").mkdirs();
      new File(root, "Music/song.mp3").createNewFile();
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      BaseDevicePage page = activity.getCurrentPage();
      idle(page);
      RecyclerView list = page.getRecyclerView();
      // the first window's files come below the home list
      list.scrollToPosition(app.filetask.HomeAdapter.itemCount);
      list.measure(0, 0);
      list.layout(0, 0, 320, 480);
      list.findViewHolderForAdapterPosition(app.filetask.HomeAdapter.itemCount).itemView.performClick();
      idle(page);

      assertEquals(new File(root, "Music"), new File(activity.getCurrentPath()));
      assertEquals("albums", page.getItem(0).getName());
      assertEquals("song.mp3", page.getItem(1).getName());
      assertEquals(activity.getCurrentPath(), activity.getTabPageList().getCurrentWindow().getPath());

      activity.onBackPressed();
      idle(page);
      assertEquals(root, new File(activity.getCurrentPath()));
      assertTrue(!activity.isFinishing());
   }

   // A second window shows its own path; closing it shows the first again.
   @Test
   public void windowsOpenSwitchAndClose() {
      File root = Environment.getExternalStorageDirectory();
      new File(root, "Download").mkdirs();
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      activity.openNewWindow(new File(root, "Download").getPath());
      assertEquals(2, activity.getTabPageList().getCount());
      assertEquals(1, activity.getTabPageList().getCurrentIndex());
      assertEquals(new File(root, "Download"), new File(activity.getCurrentPath()));

      activity.closeWindow(1);
      assertEquals(1, activity.getTabPageList().getCount());
      assertEquals(root, new File(activity.getCurrentPath()));
   }

   // Cut files put the window in paste mode; its paste item moves them into the folder shown.
   @Test
   public void cutFilesPasteIntoTheFolderShown() throws Exception {
      File root = Environment.getExternalStorageDirectory();
      new File(root, "Download").mkdirs();
      File song = new File(root, "song.mp3");
      song.createNewFile();
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      activity.openPath(new File(root, "Download").getPath());
      idle(activity.getCurrentPage());
      activity.setClipboardItems(Collections.singletonList(FileObjectFactory.getInstance(activity).getFileObject(song.getPath())), true);
      assertTrue(activity.isPasteMode());

      android.view.ViewGroup bar = (android.view.ViewGroup)((android.view.ViewGroup)activity.findViewById(com.pelvorix.android.pop.R.id.paste_bar)).getChildAt(0);
      assertEquals(3, bar.getChildCount());
      bar.getChildAt(0).performClick();
      for(int i = 0; i < 500 && song.exists(); i++) {
         Thread.sleep(20);
      }
      ShadowLooper.idleMainLooper();

      assertTrue(new File(root, "Download/song.mp3").exists());
      assertTrue(!song.exists());
      assertTrue(!activity.isPasteMode());
      assertTrue(!activity.hasClipboardItems());
   }

   // The cast notification's and the media picker's "dlna_device://" opens the DLNA devices' page in its window.
   @Test
   public void dlnaDevicesOpenTheirOwnPage() throws Exception {
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      activity.openPath("dlna_device://");
      ShadowLooper.idleMainLooper();
      assertTrue(activity.getCurrentPage() instanceof com.pelvorix.android.view.DlnaDevicePage);
      assertEquals("dlna_device://", activity.getTabPageList().getCurrentWindow().getPath());
   }

   // The drawer's FTP entry opens "ftp://": the saved FTP servers, not the SMB ones.
   @Test
   public void serverListShowsTheSavedServers() throws Exception {
      com.pelvorix.android.pop.AppSettings.getInstance().addServer("ftp://desk:2121/", "Desk");
      com.pelvorix.android.pop.AppSettings.getInstance().addServer("smb://nas/", "Nas");
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      activity.openPath("ftp://");
      idle(activity.getCurrentPage());
      assertEquals("ftp://", activity.getCurrentPath());
      assertEquals("Desk", activity.getCurrentPage().getItem(0).getName());
      assertEquals(1, activity.getCurrentPage().getData().size());
   }
}
