package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.BaseDevicePage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A tapped entry of a file page opens in what handles it. */
@RunWith(RobolectricTestRunner.class)
public class OpenFileTest {
   @After
   public void forgetStatsSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   // The listing runs on a worker thread: waits for it in real time.
   static void idle(BaseDevicePage page) throws InterruptedException {
      for(int i = 0; i < 500 && page.isRefreshing(); i++) {
         ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
         Thread.sleep(20);
      }
      ShadowLooper.idleMainLooper();
   }

   // Taps the row of the name once the list shows it (a page reads its entries on a worker thread).
   static void tap(RecyclerView list, String name) throws InterruptedException {
      row(list, name).performClick();
      ShadowLooper.idleMainLooper();
   }

   static android.view.View row(RecyclerView list, String name) throws InterruptedException {
      for(int i = 0; i < 500; i++) {
         list.measure(0, 0);
         list.layout(0, 0, 320, 4000);
         for(int j = 0; j < list.getChildCount(); j++) {
            TextView label = (TextView)list.getChildAt(j).findViewById(R.id.item_name);
            if(label != null && name.contentEquals(label.getText())) {
               return list.getChildAt(j);
            }
         }
         ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
         Thread.sleep(20);
      }
      throw new AssertionError(name + " is not listed");
   }

   static void tap(FileExplorerActivity activity, String name) throws InterruptedException {
      tap(activity.getCurrentPage().getRecyclerView(), name);
      idle(activity.getCurrentPage());
   }

   @Test
   public void tappedFilesOpenInWhatHandlesThem() throws Exception {
      File download = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
      download.mkdirs();
      for(String name : new String[] {"notes.txt", "song.mp3", "pic.jpg", "pack.zip", "app.apk"}) {
         new File(download, name).createNewFile();
      }
      FileExplorerActivity activity = (FileExplorerActivity)LauncherTest.launch();
      tap(activity, Environment.DIRECTORY_DOWNLOADS);

      tap(activity, "notes.txt");
      assertEquals(app.filetask.EditorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
      tap(activity, "song.mp3");
      assertEquals(com.pelvorix.android.pop.app.PopAudioPlayer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
      tap(activity, "app.apk");
      assertEquals("app.apk", ((TextView)ShadowDialog.getLatestDialog().findViewById(R.id.app_info_name)).getText().toString());
      // no app of this host views a picture: the app says so
      shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
      tap(activity, "pic.jpg");
      assertEquals(activity.getString(R.string.no_app_for_intent), ShadowToast.getTextOfLatestToast());
      tap(activity, "pack.zip");
      assertEquals("archive://" + new File(download, "pack.zip").getPath(), activity.getTabPageList().getCurrentWindow().getPath());
      assertTrue(activity.getCurrentPage() instanceof com.pelvorix.android.view.ArchiveFileGridViewWrapper);
   }

   // A picture goes to the app that views its type as a content:// URI of the app's provider, which that
   // app may read (Android 7 on refuses a file:// URI handed to another app); so does an archive's entry of
   // no known type, through the chooser.
   @Test
   public void otherAppsReadATappedPictureThroughTheProvider() throws Exception {
      File camera = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
      camera.mkdirs();
      java.nio.file.Files.write(new File(camera, "pic.jpg").toPath(), "pixels".getBytes());
      try(java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(new File(camera, "raw.zip")))) {
         zip.putNextEntry(new java.util.zip.ZipEntry("shot.qqq"));
      }
      FileExplorerActivity activity = (FileExplorerActivity)LauncherTest.launch();
      tap(activity, Environment.DIRECTORY_DCIM);
      tap(activity, "pic.jpg");
      android.content.Intent opened = shadowOf(activity).getNextStartedActivity();
      assertEquals("content", opened.getData().getScheme());
      assertEquals("image/jpeg", opened.getType());
      assertTrue((opened.getFlags() & android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
      try(android.database.Cursor file = activity.getContentResolver().query(opened.getData(), null, null, null, null)) {
         assertTrue(file.moveToFirst());
         assertEquals("pic.jpg", file.getString(file.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)));
         assertEquals(6, file.getLong(file.getColumnIndex(android.provider.OpenableColumns.SIZE)));
      }
      tap(activity, "raw.zip");
      tap(activity, "shot.qqq");
      android.content.Intent chooser = started(activity);
      assertEquals("content", ((android.content.Intent)chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT)).getData().getScheme());
   }

   // The next activity started, once an archive's entry is written out on a worker thread.
   static android.content.Intent started(FileExplorerActivity activity) throws InterruptedException {
      android.content.Intent started = null;
      for(int i = 0; i < 500 && started == null; i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
         started = shadowOf(activity).getNextStartedActivity();
      }
      return started;
   }

   // A gzip opens on its archive page, and its one entry, tapped, opens as its kind: text in the editor.
   @Test
   public void gzipEntryOpensInTheEditor() throws Exception {
      File gzip = new File(Environment.getExternalStorageDirectory(), "log.txt.gz");
      try(java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(new java.io.FileOutputStream(gzip))) {
         out.write("gzipped".getBytes());
      }
      FileExplorerActivity activity = (FileExplorerActivity)LauncherTest.launch();
      tap(activity, "log.txt.gz");
      tap(activity, "log.txt");
      android.content.Intent opened = started(activity);
      app.filetask.EditorActivity editor = org.robolectric.Robolectric.buildActivity(app.filetask.EditorActivity.class, opened).setup().get();
      assertEquals("gzipped", ((TextView)editor.findViewById(R.id.je_edit_area)).getText().toString());
   }

   // A zip's folder shows as a folder and opens; Back goes up to the archive's root, then to the
   // zip's own folder.
   @Test
   public void zipFoldersBrowseAndBackGoesUp() throws Exception {
      File root = Environment.getExternalStorageDirectory();
      try(java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(new File(root, "pack.zip")))) {
         zip.putNextEntry(new java.util.zip.ZipEntry("dir/sub/deep.txt"));
         zip.write("deep".getBytes());
      }
      FileExplorerActivity activity = (FileExplorerActivity)LauncherTest.launch();
      tap(activity, "pack.zip");
      RecyclerView list = activity.getCurrentPage().getRecyclerView();
      for(int i = 0; i < 500 && list.getChildCount() == 0; i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
      android.widget.ImageView icon = (android.widget.ImageView)list.getChildAt(0).findViewById(R.id.item_icon);
      assertEquals(com.pelvorix.android.ui.theme.ThemeManager.getInstance().getFolderIconId(), shadowOf(icon.getDrawable()).getCreatedFromResId());
      String archive = "archive://" + new File(root, "pack.zip").getPath();
      tap(activity, "dir");
      tap(activity, "sub");
      activity.onBackPressed();
      assertEquals(archive + "*/dir", activity.getCurrentPage().getPath());
      activity.onBackPressed();
      assertEquals(archive, activity.getCurrentPage().getPath());
      activity.onBackPressed();
      assertEquals(root.getPath(), activity.getCurrentPage().getPath());
   }

   // A file of a category page (the drawer's Library > Music, the classify card's Books) or of a search's page
   // opens as in its folder.
   @Test
   public void categoryAndSearchFilesOpenAsInTheirFolders() throws Exception {
      File root = Environment.getExternalStorageDirectory();
      for(String name : new String[] {"Music/song.mp3", "Documents/notes.txt"}) {
         new File(root, name).getParentFile().mkdirs();
         new File(root, name).createNewFile();
      }
      org.robolectric.shadows.ShadowStatFs.registerStats(root, 1000, 400, 400);
      // the storages of an earlier test's device are not this one's
      com.pelvorix.android.util.FileUtils.setMountChanged(true);
      FileExplorerActivity activity = (FileExplorerActivity)LauncherTest.launch();
      SearchTest.search(activity, "notes");
      tap(activity, "notes.txt");
      assertEquals(app.filetask.EditorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
      activity.onBackPressed();
      SpecialPathsTest.settle(activity);
      SpecialPathsTest.tapText(activity, activity.getWindow().getDecorView(), activity.getString(R.string.classify_books));
      tap(activity, "notes.txt");
      assertEquals(app.filetask.EditorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
      SpecialPathsTest.tapPlace(activity, 1, "music://");
      tap(activity, "song.mp3");
      assertEquals(com.pelvorix.android.pop.app.PopAudioPlayer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
   }

   // A file tapped on a USB stick's page or on an FTP server's opens as its copy in the temp folder.
   @Test
   public void remoteFilesOpenThroughALocalCopy() throws Exception {
      File stick = new File(RuntimeEnvironment.getApplication().getCacheDir(), "STICK");
      new File(stick, "Docs").mkdirs();
      java.nio.file.Files.write(new File(stick, "Docs/notes.txt").toPath(), "from the stick".getBytes());
      System.setProperty("usb.volume", stick.getPath());
      org.mockftpserver.fake.FakeFtpServer server = ftpServer(new org.mockftpserver.fake.filesystem.FileEntry("/docs/todo.txt", "from the server"));
      try {
         AppSettings.getInstance().addServer("ftp://ann:pw@localhost:" + server.getServerControlPort() + "/", "Desk");
         FileExplorerActivity activity = (FileExplorerActivity)LauncherTest.launch();
         SpecialPathsTest.plugStick(activity, "STICK");
         tap(activity, "Docs");
         tap(activity, "notes.txt");
         assertEquals("from the stick", openedText(activity));
         openFromDrawer(activity, 2, 1);
         tap(activity, "Desk");
         tap(activity, "docs");
         tap(activity, "todo.txt");
         assertEquals("from the server", openedText(activity));
      } finally {
         System.clearProperty("usb.volume");
         app.filetask.FtpClients.getInstance().closeAll();
         server.stop();
      }
   }

   // Types the name into the name field of the dialog shown and confirms it.
   static void typeName(String name) {
      java.util.List<android.view.View> views = new java.util.ArrayList<>(java.util.Collections.singletonList(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
      int i = 0;
      for(; !(views.get(i) instanceof android.widget.EditText); i++) {
         for(int j = 0; views.get(i) instanceof android.view.ViewGroup && j < ((android.view.ViewGroup)views.get(i)).getChildCount(); j++) {
            views.add(((android.view.ViewGroup)views.get(i)).getChildAt(j));
         }
      }
      ((android.widget.EditText)views.get(i)).setText(name);
      ((com.pelvorix.android.ui.dialog.BaseDialog)ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
      ShadowLooper.idleMainLooper();
   }

   // A loopback FTP server holding the entries, where ann logs in with pw.
   static org.mockftpserver.fake.FakeFtpServer ftpServer(org.mockftpserver.fake.filesystem.FileSystemEntry... entries) {
      org.mockftpserver.fake.FakeFtpServer server = new org.mockftpserver.fake.FakeFtpServer();
      server.setServerControlPort(0);
      server.addUserAccount(new org.mockftpserver.fake.UserAccount("ann", "pw", "/"));
      org.mockftpserver.fake.filesystem.UnixFakeFileSystem files = new org.mockftpserver.fake.filesystem.UnixFakeFileSystem();
      for(org.mockftpserver.fake.filesystem.FileSystemEntry entry : entries) {
         files.add(entry);
      }
      server.setFileSystem(files);
      server.start();
      return server;
   }

   // The text of the local file that the editor was started on (the copy is made on a worker thread).
   static String openedText(FileExplorerActivity activity) throws Exception {
      android.content.Intent started = null;
      for(int i = 0; i < 500 && (started = shadowOf(activity).getNextStartedActivity()) == null; i++) {
         ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
         Thread.sleep(20);
      }
      assertEquals(app.filetask.EditorActivity.class.getName(), started.getComponent().getClassName());
      return new String(java.nio.file.Files.readAllBytes(new File(started.getData().getPath()).toPath()));
   }

   // Opens a place of the drawer's group as the user does: the home button, then the place.
   static void openFromDrawer(FileExplorerActivity activity, int group, int child) throws InterruptedException {
      activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
      com.pelvorix.android.ui.view.NaviListView list = (com.pelvorix.android.ui.view.NaviListView)activity.findViewById(R.id.navi_explistview);
      list.getExpandableListAdapter().getChildView(group, child, false, null, list).performClick();
      android.graphics.Canvas canvas = new android.graphics.Canvas();
      for(int i = 0; i < 60; i++) {
         ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
         activity.getWindow().getDecorView().draw(canvas);
      }
      idle(activity.getCurrentPage());
   }

   // The drawer's FTP list: a saved server's row opens the server; one whose password is wrong says so and lists nothing.
   @Test
   public void ftpServerRowsOpenTheirServer() throws Exception {
      org.mockftpserver.fake.FakeFtpServer server = ftpServer(new org.mockftpserver.fake.filesystem.DirectoryEntry("/docs"));
      try {
         AppSettings.getInstance().addServer("ftp://ann:pw@localhost:" + server.getServerControlPort() + "/", "Desk");
         AppSettings.getInstance().addServer("ftp://ann:bad@127.0.0.1:" + server.getServerControlPort() + "/", "Wrong");
         FileExplorerActivity activity = (FileExplorerActivity)LauncherTest.launch();
         openFromDrawer(activity, 2, 1);
         tap(activity, "Desk");
         assertEquals("docs", activity.getCurrentPage().getItem(0).getName());

         openFromDrawer(activity, 2, 1);
         assertEquals(2, activity.getCurrentPage().getDataSize());
         tap(activity, "Wrong");
         assertEquals("ftp://ann:bad@127.0.0.1:" + server.getServerControlPort() + "/", activity.getCurrentPath());
         assertEquals(0, activity.getCurrentPage().getDataSize());
         TextView message = (TextView)activity.getCurrentPage().getRootView().findViewById(R.id.empty_list_view);
         assertEquals(activity.getString(R.string.folder_unreadable), message.getText().toString());
         assertTrue(message.isShown());
      } finally {
         app.filetask.FtpClients.getInstance().closeAll();
         server.stop();
      }
   }

   // The file menu on the drawer's FTP list acts on the saved servers: Rename names the row anew (and it still
   // opens its server), Delete takes it off the list and leaves the server's files.
   @Test
   public void serverRowsAreRenamedAndDeletedAsSavedServers() throws Exception {
      org.mockftpserver.fake.FakeFtpServer server = ftpServer(new org.mockftpserver.fake.filesystem.FileEntry("/docs/todo.txt", "kept"));
      try {
         AppSettings.getInstance().addServer("ftp://ann:pw@localhost:" + server.getServerControlPort() + "/", "Desk");
         FileExplorerActivity activity = (FileExplorerActivity)LauncherTest.launch();
         openFromDrawer(activity, 2, 1);
         row(activity.getCurrentPage().getRecyclerView(), "Desk").performLongClick();
         SpecialPathsTest.tapText(activity, activity.findViewById(R.id.explorer_menu_bar), activity.getString(R.string.operation_rename));
         typeName("Work");
         idle(activity.getCurrentPage());
         assertEquals(java.util.Arrays.asList("Work"), SpecialPathsTest.names(activity.getCurrentPage()));
         tap(activity, "Work");
         assertEquals("docs", activity.getCurrentPage().getItem(0).getName());

         openFromDrawer(activity, 2, 1);
         row(activity.getCurrentPage().getRecyclerView(), "Work").performLongClick();
         SpecialPathsTest.tapText(activity, activity.findViewById(R.id.explorer_menu_bar), activity.getString(R.string.menu_delete));
         assertEquals(0, activity.getCurrentPage().getDataSize());
         assertTrue(server.getFileSystem().exists("/docs/todo.txt"));
      } finally {
         app.filetask.FtpClients.getInstance().closeAll();
         server.stop();
      }
   }

   // A local file copied, then pasted from the paste bar on an FTP server's folder, is written on the server.
   @Test
   public void copiedFileIsPastedOntoAnFtpFolderFromThePasteBar() throws Exception {
      java.nio.file.Files.write(new File(Environment.getExternalStorageDirectory(), "note.txt").toPath(), "local".getBytes());
      org.mockftpserver.fake.FakeFtpServer server = ftpServer(new org.mockftpserver.fake.filesystem.DirectoryEntry("/docs"));
      try {
         AppSettings.getInstance().addServer("ftp://ann:pw@localhost:" + server.getServerControlPort() + "/", "Desk");
         FileExplorerActivity activity = (FileExplorerActivity)LauncherTest.launch();
         idle(activity.getCurrentPage());
         row(activity.getCurrentPage().getRecyclerView(), "note.txt").performLongClick();
         SpecialPathsTest.tapText(activity, activity.findViewById(R.id.explorer_menu_bar), activity.getString(R.string.menu_copy));
         openFromDrawer(activity, 2, 1);
         tap(activity, "Desk");
         tap(activity, "docs");
         SpecialPathsTest.tapText(activity, activity.findViewById(R.id.paste_bar), activity.getString(R.string.menu_pref_paste));
         for(int i = 0; i < 500 && !server.getFileSystem().exists("/docs/note.txt"); i++) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
         }
         assertTrue(server.getFileSystem().exists("/docs/note.txt"));
      } finally {
         app.filetask.FtpClients.getInstance().closeAll();
         server.stop();
      }
   }

   // The FTP server goes while its folder is shown: the app stays up through a drawer tap, which redraws its
   // rows, and through a rename and a new folder there, which fail; the server read again can't be read.
   @Test
   public void goneFtpServersFolderSaysItCannotBeRead() throws Exception {
      org.mockftpserver.fake.FakeFtpServer server = ftpServer(new org.mockftpserver.fake.filesystem.DirectoryEntry("/docs/old"),
            new org.mockftpserver.fake.filesystem.FileEntry("/docs/readme.md", "hi"));
      try {
         AppSettings.getInstance().addServer("ftp://ann:pw@localhost:" + server.getServerControlPort() + "/", "Desk");
         FileExplorerActivity activity = (FileExplorerActivity)LauncherTest.launch();
         openFromDrawer(activity, 2, 1);
         tap(activity, "Desk");
         tap(activity, "docs");
         server.stop();
         row(activity.getCurrentPage().getRecyclerView(), "readme.md").performLongClick();
         SpecialPathsTest.tapText(activity, activity.findViewById(R.id.explorer_menu_bar), activity.getString(R.string.operation_rename));
         typeName("read.md");
         assertEquals(activity.getString(R.string.operation_failed), ShadowToast.getTextOfLatestToast());
         SpecialPathsTest.tapText(activity, activity.findViewById(R.id.explorer_menu_bar), activity.getString(R.string.new_folder));
         ShadowToast.reset();
         typeName("new");
         assertEquals(activity.getString(R.string.operation_failed), ShadowToast.getTextOfLatestToast());
         // the drawer's Bluetooth: the rows of docs are drawn again as the page leaves them
         openFromDrawer(activity, 2, 2);
         openFromDrawer(activity, 2, 1);
         tap(activity, "Desk");
         assertEquals(0, activity.getCurrentPage().getDataSize());
         TextView message = (TextView)activity.getCurrentPage().getRootView().findViewById(R.id.empty_list_view);
         assertEquals(activity.getString(R.string.folder_unreadable), message.getText().toString());
      } finally {
         app.filetask.FtpClients.getInstance().closeAll();
         server.stop();
      }
   }

   // The drawer's app manager lists the user's apps; a tap on one shows its info.
   @Test
   public void appManagerRowShowsTheAppsInfo() throws Exception {
      android.content.pm.PackageInfo camera = new android.content.pm.PackageInfo();
      camera.packageName = "com.example.camera";
      camera.applicationInfo = new android.content.pm.ApplicationInfo();
      camera.applicationInfo.packageName = camera.packageName;
      camera.applicationInfo.nonLocalizedLabel = "Camera";
      camera.applicationInfo.sourceDir = "/data/app/com.example.camera/base.apk";
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(camera);
      FileExplorerActivity activity = (FileExplorerActivity)LauncherTest.launch();
      openFromDrawer(activity, 1, 3);
      assertTrue(activity.getCurrentPage() instanceof com.pelvorix.android.view.AppCategoryPanel);
      tap(activity, "Camera");
      assertEquals("Camera", ((TextView)ShadowDialog.getLatestDialog().findViewById(R.id.app_info_name)).getText().toString());
   }
}
