package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.adapter.ListAdapter_NewNavi;
import com.pelvorix.android.ui.view.NaviListView;
import com.pelvorix.android.view.BaseDevicePage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The places of the drawer and the paths of the file pages, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SpecialPathsTest {
   // The storages of an earlier test's device are not this one's.
   @org.junit.Before
   public void readStorages() {
      com.pelvorix.android.util.FileUtils.setMountChanged(true);
   }

   // The stats singletons and the clipboard drawer's selections outlive the window.
   @After
   public void forgetSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
      com.pelvorix.android.view.OperationBarManager.clearAll();
      com.pelvorix.android.view.OperationBarManager.release();
   }

   // Lets the drawer slide and the page's listing end (a worker thread: up to 10 s under a loaded CI).
   static void settle(Activity activity) throws InterruptedException {
      android.view.View decor = activity.getWindow().getDecorView();
      android.graphics.Canvas canvas = new android.graphics.Canvas();
      for (int i = 0; i < 60; i++) {
         ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
         decor.draw(canvas);
      }
      BaseDevicePage page = ((FileExplorerActivity) activity).getCurrentPage();
      for (int i = 0; i < 500 && page.isRefreshing(); i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
      }
   }

   // The home button opens the drawer; a tap on the place of the group opens it.
   static void tapPlace(FileExplorerActivity activity, int group, String path) throws InterruptedException {
      activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
      settle(activity);
      NaviListView list = (NaviListView) activity.findViewById(R.id.navi_explistview);
      ListAdapter_NewNavi adapter = (ListAdapter_NewNavi) list.getExpandableListAdapter();
      for (int child = 0; child < adapter.getChildrenCount(group); child++) {
         if (path.equals(adapter.getNaviItem(group, child).getPath())) {
            adapter.getChildView(group, child, false, null, list).performClick();
         }
      }
      settle(activity);
   }

   // Back closes an open drawer first; from the recycle bin and from a storage that a home card opened
   // it returns to the home list; there (the storage root) it leaves the app instead of climbing into
   // the storage's parent folder.
   @Test
   public void backClosesTheDrawerLeavesPlacesAndStopsAtTheStorageRoot() throws Exception {
      FileExplorerActivity activity = (FileExplorerActivity) LauncherTest.launch();
      settle(activity);
      String root = Environment.getExternalStorageDirectory().getAbsolutePath();
      activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
      settle(activity);
      activity.onBackPressed();
      settle(activity);
      assertFalse(activity.isDrawerOpen() || activity.isFinishing());

      tapPlace(activity, 1, "recycle://");
      activity.onBackPressed();
      settle(activity);
      assertEquals(root, activity.getCurrentPath());
      android.support.v7.widget.RecyclerView list = activity.getCurrentPage().getRecyclerView();
      list.measure(0, 0);
      list.layout(0, 0, 320, 4000);
      ((android.view.ViewGroup) ((android.view.ViewGroup) list.findViewById(R.id.top_row)).getChildAt(0)).getChildAt(1).performClick();
      settle(activity);
      assertEquals(com.pelvorix.android.util.FileUtils.getStoragePaths().get(1), activity.getCurrentPath());
      activity.onBackPressed();
      settle(activity);
      assertEquals(root, activity.getCurrentPath());
      assertTrue(list.getAdapter() instanceof app.filetask.HomeAdapter);
      activity.onBackPressed();
      assertEquals(root, activity.getCurrentPath());
      assertTrue(activity.isFinishing());
   }

   // The drawer's groups open as the user left them: a group opened (which closes the tools) stays so at the next start.
   @Test
   public void drawerGroupsOpenAsLeftAtTheNextStart() throws Exception {
      FileExplorerActivity activity = (FileExplorerActivity) LauncherTest.launch();
      activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
      settle(activity);
      NaviListView list = (NaviListView) activity.findViewById(R.id.navi_explistview);
      ((ListAdapter_NewNavi) list.getExpandableListAdapter()).getGroupView(0, false, null, list).performClick();
      ShadowLooper.idleMainLooper();
      activity = (FileExplorerActivity) LauncherTest.launch();
      activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
      settle(activity);
      list = (NaviListView) activity.findViewById(R.id.navi_explistview);
      assertTrue(list.isGroupExpanded(0));
      assertFalse(list.isGroupExpanded(3));
   }

   // FTP from the drawer while the app manager is shown: the server list gets a page of its own.
   @Test
   public void leavingTheAppManagerOpensAFolderPage() throws Exception {
      AppSettings.getInstance().addServer("ftp://desk:2121/", "Desk");
      FileExplorerActivity activity = (FileExplorerActivity) LauncherTest.launch();
      tapPlace(activity, 1, "app://");
      assertTrue(activity.getCurrentPage() instanceof com.pelvorix.android.view.AppCategoryPanel);
      tapPlace(activity, 2, "ftp://");
      BaseDevicePage page = activity.getCurrentPage();
      assertEquals("ftp://", activity.getCurrentPath());
      assertFalse(page instanceof com.pelvorix.android.view.AppCategoryPanel);
      assertEquals("Desk", page.getItem(0).getName());
   }

   // A tap on the row at the position of the page's list.
   static void tapRow(FileExplorerActivity activity, int position) throws InterruptedException {
      android.support.v7.widget.RecyclerView list = activity.getCurrentPage().getRecyclerView();
      list.measure(0, 0);
      list.layout(0, 0, 320, 480);
      list.findViewHolderForAdapterPosition(position).itemView.performClick();
      settle(activity);
   }

   // The drawer's Windows share lists the saved SMB servers, its New adds one, which the list shows at
   // once; a server that refuses the connection is reported on its page.
   @Test
   public void windowsShareListsServersAndReportsARefusal() throws Exception {
      AppSettings.getInstance().addServer("smb://127.0.0.1/", "Nas");
      FileExplorerActivity activity = (FileExplorerActivity) LauncherTest.launch();
      tapPlace(activity, 2, "smb://");
      assertEquals("smb://", activity.getCurrentPath());
      assertEquals("Nas", activity.getCurrentPage().getItem(0).getName());
      activity.getCurrentPage().getAddressBarContainer().findViewById(R.id.path_bar_action).performClick();
      com.pelvorix.android.ui.dialog.BaseDialog add = (com.pelvorix.android.ui.dialog.BaseDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
      ((android.widget.EditText) add.findViewById(R.id.path)).setText("127.0.0.2");
      ((android.widget.CheckBox) add.findViewById(R.id.anonymous)).setChecked(true);
      ((android.widget.EditText) add.findViewById(R.id.name)).setText("Share");
      add.getConfirmButton().performClick();
      for (int i = 0; i < 250 && add.isShowing(); i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
      settle(activity);
      assertEquals(java.util.Arrays.asList("Nas", "Share"), names(activity.getCurrentPage()));

      tapRow(activity, 0);
      assertEquals("smb://127.0.0.1/", activity.getCurrentPath());
      assertEquals(0, activity.getCurrentPage().getDataSize());
      assertEquals(activity.getString(R.string.folder_unreadable), ((android.widget.TextView) activity.getCurrentPage().getRootView().findViewById(R.id.empty_list_view)).getText().toString());
   }

   // A tap on the item at the position of the dialog shown.
   static void pickItem(int position) {
      android.view.View view = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
      java.util.List<android.view.View> views = new java.util.ArrayList<android.view.View>(java.util.Collections.singletonList(view));
      for (int i = 0; i < views.size(); i++) {
         if (views.get(i) instanceof android.widget.ListView) {
            ((android.widget.ListView) views.get(i)).performItemClick(null, position, position);
            return;
         }
         for (int j = 0; views.get(i) instanceof android.view.ViewGroup && j < ((android.view.ViewGroup) views.get(i)).getChildCount(); j++) {
            views.add(((android.view.ViewGroup) views.get(i)).getChildAt(j));
         }
      }
   }

   // The FTP place's New saves a WebDAV server from its form; the place lists it at once with the other
   // kinds saved (an SFTP server), and a tap opens it: no plugin of its protocol reads it, which its page says.
   @Test
   public void serverTypesAreListedInTheFtpPlaceAndOpen() throws Exception {
      AppSettings.getInstance().addServer("sftp://box:22/", "Box");
      FileExplorerActivity activity = (FileExplorerActivity) LauncherTest.launch();
      tapPlace(activity, 2, "ftp://");
      activity.getCurrentPage().getAddressBarContainer().findViewById(R.id.path_bar_action).performClick();
      pickItem(3);
      com.pelvorix.android.ui.dialog.BaseDialog form = (com.pelvorix.android.ui.dialog.BaseDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
      ((android.widget.EditText) form.findViewById(R.id.server)).setText("127.0.0.1");
      ((android.widget.EditText) form.findViewById(R.id.name)).setText("Dav");
      form.getConfirmButton().performClick();
      assertFalse(form.isShowing());

      settle(activity);
      java.util.List<String> names = new java.util.ArrayList<String>();
      for (int i = 0; i < activity.getCurrentPage().getDataSize(); i++) {
         names.add(activity.getCurrentPage().getItem(i).getName());
      }
      assertTrue(names.toString(), names.contains("Box") && names.contains("Dav"));
      tapRow(activity, names.indexOf("Dav"));
      assertEquals("webdav://127.0.0.1/", activity.getCurrentPath());
      assertEquals(activity.getString(R.string.folder_unreadable), ((android.widget.TextView) activity.getCurrentPage().getRootView().findViewById(R.id.empty_list_view)).getText().toString());
   }

   // With USB debugging on, the FTP place's New offers ADB: a device that answers on its address is
   // saved and listed at once; opened once it has gone, its page reports it.
   @Test
   public void adbDeviceIsAddedFromTheServerTypes() throws Exception {
      android.provider.Settings.Global.putInt(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Global.ADB_ENABLED, 1);
      java.net.ServerSocket device = new java.net.ServerSocket(0);
      String address = "127.0.0.1:" + device.getLocalPort();
      FileExplorerActivity activity = (FileExplorerActivity) LauncherTest.launch();
      tapPlace(activity, 2, "ftp://");
      activity.getCurrentPage().getAddressBarContainer().findViewById(R.id.path_bar_action).performClick();
      pickItem(5);
      com.pelvorix.android.ui.dialog.BaseDialog form = (com.pelvorix.android.ui.dialog.BaseDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
      ((android.widget.EditText) form.findViewById(R.id.server)).setText(address);
      form.getConfirmButton().performClick();
      for (int i = 0; i < 250 && form.isShowing(); i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
      assertFalse(form.isShowing());
      device.close();

      settle(activity);
      assertEquals("adb://" + address + "/", activity.getCurrentPage().getItem(0).getPath());
      tapRow(activity, 0);
      assertEquals("adb://" + address + "/", activity.getCurrentPath());
      assertEquals(activity.getString(R.string.folder_unreadable), ((android.widget.TextView) activity.getCurrentPage().getRootView().findViewById(R.id.empty_list_view)).getText().toString());
   }

   // The first view under root (depth first) that shows the text.
   static android.view.View find(android.view.View root, String text) {
      java.util.List<android.view.View> views = new java.util.ArrayList<android.view.View>(java.util.Collections.singletonList(root));
      for (int i = 0; i < views.size(); i++) {
         android.view.View view = views.get(i);
         if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
         }
         for (int j = 0; view instanceof android.view.ViewGroup && j < ((android.view.ViewGroup) view).getChildCount(); j++) {
            views.add(i + 1 + j, ((android.view.ViewGroup) view).getChildAt(j));
         }
      }
      return null;
   }

   // A tap on the first view that shows the text (the home list's cards come first, all its rows laid out).
   static void tapText(FileExplorerActivity activity, android.view.View root, String text) throws InterruptedException {
      android.support.v7.widget.RecyclerView list = activity.getCurrentPage().getRecyclerView();
      list.measure(0, 0);
      list.layout(0, 0, 320, 4000);
      android.view.View view = find(root, text);
      while (!view.hasOnClickListeners() && !(view.getParent() instanceof android.widget.AdapterView)) {
         view = (android.view.View) view.getParent();
      }
      if (view.getParent() instanceof android.widget.AdapterView) {
         android.widget.AdapterView<?> items = (android.widget.AdapterView<?>) view.getParent();
         items.performItemClick(view, items.getPositionForView(view), 0);
      } else {
         view.performClick();
      }
      settle(activity);
   }

   static java.util.List<String> names(BaseDevicePage page) {
      java.util.List<String> names = new java.util.ArrayList<String>();
      for (int i = 0; i < page.getDataSize(); i++) {
         names.add(page.getItem(i).getName());
      }
      return names;
   }

   // The classify card's Music and Books and the drawer's Videos list those files of the storage.
   @Test
   public void categoriesListTheirFiles() throws Exception {
      java.io.File root = Environment.getExternalStorageDirectory();
      for (String name : new String[] {"Music/song.mp3", "Movies/clip.mp4", "Documents/report.pdf"}) {
         new java.io.File(root, name).getParentFile().mkdirs();
         new java.io.File(root, name).createNewFile();
      }
      org.robolectric.shadows.ShadowStatFs.registerStats(root, 1000, 400, 400);
      FileExplorerActivity activity = (FileExplorerActivity) LauncherTest.launch();
      settle(activity);
      tapText(activity, activity.getWindow().getDecorView(), activity.getString(R.string.classify_music));
      assertEquals("music://", activity.getCurrentPath());
      assertEquals(java.util.Collections.singletonList("song.mp3"), names(activity.getCurrentPage()));
      tapPlace(activity, 0, com.pelvorix.android.util.FileUtils.HOME);
      tapText(activity, activity.getWindow().getDecorView(), activity.getString(R.string.classify_books));
      assertEquals("book://", activity.getCurrentPath());
      assertEquals(java.util.Collections.singletonList("report.pdf"), names(activity.getCurrentPage()));
      tapPlace(activity, 1, "video://");
      assertEquals(java.util.Collections.singletonList("clip.mp4"), names(activity.getCurrentPage()));
   }

   // A song in a hidden folder stays out of the drawer's Library > Music as out of its folder's list.
   @Test
   public void hiddenFoldersStayOutOfCategories() throws Exception {
      java.io.File root = Environment.getExternalStorageDirectory();
      for (String name : new String[] {"Music/song.mp3", "Private/secret.mp3"}) {
         new java.io.File(root, name).getParentFile().mkdirs();
         new java.io.File(root, name).createNewFile();
      }
      android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
            .putString("hidden_path:" + new java.io.File(root, "Private").getPath(), "").commit();
      FileExplorerActivity activity = (FileExplorerActivity) LauncherTest.launch();
      tapPlace(activity, 1, "music://");
      assertEquals(java.util.Collections.singletonList("song.mp3"), names(activity.getCurrentPage()));
   }

   // A deleted file goes to the recycle bin, the drawer's Library opens it, its path bar's Clear all empties it.
   @Test
   public void deletedFilesGoToTheRecycleBin() throws Exception {
      java.io.File file = new java.io.File(Environment.getExternalStorageDirectory(), "a.txt");
      file.createNewFile();
      FileExplorerActivity activity = (FileExplorerActivity) LauncherTest.launch();
      settle(activity);
      android.support.v7.widget.RecyclerView list = activity.getCurrentPage().getRecyclerView();
      list.measure(0, 0);
      list.layout(0, 0, 320, 4000);
      ((android.view.View) find(list, "a.txt").getParent()).performLongClick();
      tapText(activity, activity.findViewById(R.id.explorer_menu_bar), activity.getString(R.string.menu_delete));
      for (int i = 0; i < 250 && file.exists(); i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
      assertFalse(file.exists());

      tapPlace(activity, 1, "recycle://");
      assertEquals("recycle://", activity.getCurrentPath());
      assertEquals(java.util.Collections.singletonList("a.txt"), names(activity.getCurrentPage()));
      activity.getCurrentPage().getAddressBarContainer().findViewById(R.id.path_bar_action).performClick();
      settle(activity);
      assertEquals(0, activity.getCurrentPage().getDataSize());
      assertFalse(new java.io.File(app.filetask.RecycleBinActions.getFolder(), "a.txt").exists());
   }

   // A song deleted on the drawer's Library > Music goes to the recycle bin and leaves the page.
   @Test
   public void songsInTheRecycleBinLeaveTheMusicPage() throws Exception {
      java.io.File song = new java.io.File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
      song.getParentFile().mkdirs();
      song.createNewFile();
      FileExplorerActivity activity = (FileExplorerActivity) LauncherTest.launch();
      tapPlace(activity, 1, "music://");
      android.support.v7.widget.RecyclerView list = activity.getCurrentPage().getRecyclerView();
      list.measure(0, 0);
      list.layout(0, 0, 320, 4000);
      ((android.view.View) find(list, "song.mp3").getParent()).performLongClick();
      tapText(activity, activity.findViewById(R.id.explorer_menu_bar), activity.getString(R.string.menu_delete));
      for (int i = 0; i < 250 && !names(activity.getCurrentPage()).isEmpty(); i++) {
         Thread.sleep(20);
         settle(activity);
      }
      assertTrue(new java.io.File(app.filetask.RecycleBinActions.getFolder(), "song.mp3").exists());
      assertEquals(java.util.Collections.emptyList(), names(activity.getCurrentPage()));
   }

   // The drawer's Bluetooth switches Bluetooth on and lists the paired devices.
   @Test
   public void bluetoothListsThePairedDevices() throws Exception {
      android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
      android.bluetooth.BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:55");
      org.robolectric.Shadows.shadowOf(phone).setName("Phone");
      org.robolectric.Shadows.shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(phone));
      adapter.disable();
      FileExplorerActivity activity = (FileExplorerActivity) LauncherTest.launch();
      tapPlace(activity, 2, "bt://");
      assertTrue(adapter.isEnabled());
      assertEquals("bt://", activity.getCurrentPath());
      assertEquals(java.util.Collections.singletonList("Phone"), names(activity.getCurrentPage()));
   }

   // The stick plugged in, its storage card of the home list tapped.
   static void plugStick(FileExplorerActivity activity, String volume) throws InterruptedException {
      settle(activity);
      activity.sendBroadcast(new android.content.Intent(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED));
      android.support.v7.widget.RecyclerView list = activity.getCurrentPage().getRecyclerView();
      for (int i = 0; i < 250 && find(list, volume) == null; i++) {
         Thread.sleep(20);
         settle(activity);
         list.measure(0, 0);
         list.layout(0, 0, 320, 4000);
      }
      tapText(activity, list, volume);
   }

   // A USB stick plugged in comes up among the home list's storages, named as its volume; a tap opens its
   // usb:// page, whose folders open.
   @Test
   public void usbStickOpensFromTheHomeList() throws Exception {
      java.io.File stick = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "STICK");
      new java.io.File(stick, "Photos").mkdirs();
      new java.io.File(stick, "Photos/a.jpg").createNewFile();
      new java.io.File(stick, "song.mp3").createNewFile();
      System.setProperty("usb.volume", stick.getPath());
      try {
         FileExplorerActivity activity = (FileExplorerActivity) LauncherTest.launch();
         plugStick(activity, "STICK");
         assertEquals("usb://", activity.getCurrentPath());
         assertEquals(java.util.Arrays.asList("Photos", "song.mp3"), names(activity.getCurrentPage()));
         tapRow(activity, 0);
         assertEquals(java.util.Collections.singletonList("a.jpg"), names(activity.getCurrentPage()));
      } finally {
         System.clearProperty("usb.volume");
      }
   }

   // A long press on the first of the page's rows that show the names, a tap on each other one.
   static void select(FileExplorerActivity activity, String... names) {
      android.support.v7.widget.RecyclerView list = activity.getCurrentPage().getRecyclerView();
      list.measure(0, 0);
      list.layout(0, 0, 320, 4000);
      ((android.view.View) find(list, names[0]).getParent()).performLongClick();
      for (int i = 1; i < names.length; i++) {
         ((android.view.View) find(list, names[i]).getParent()).performClick();
      }
   }

   // Waits in real time for the stick's task to end on the page shown.
   static void await(FileExplorerActivity activity, java.util.concurrent.Callable<Boolean> done) throws Exception {
      for (int i = 0; i < 250 && !done.call(); i++) {
         Thread.sleep(20);
         settle(activity);
      }
   }

   // On the stick's page, Paste of a file and a folder copied on the storage, New folder, Delete and
   // Properties of two act on the stick (its volume folder), and nothing lands off it.
   @Test
   public void usbStickTakesPasteNewFolderDeleteAndProperties() throws Exception {
      java.io.File root = Environment.getExternalStorageDirectory();
      java.io.File stick = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "STICK");
      stick.mkdirs();
      new java.io.File(root, "Album").mkdirs();
      java.nio.file.Files.write(new java.io.File(root, "Album/b.jpg").toPath(), "photo".getBytes());
      java.nio.file.Files.write(new java.io.File(root, "a.txt").toPath(), "text".getBytes());
      System.setProperty("usb.volume", stick.getPath());
      try {
         FileExplorerActivity activity = (FileExplorerActivity) LauncherTest.launch();
         settle(activity);
         select(activity, "a.txt", "Album");
         tapText(activity, activity.findViewById(R.id.explorer_menu_bar), activity.getString(R.string.menu_copy));
         plugStick(activity, "STICK");
         tapText(activity, activity.findViewById(R.id.paste_bar), activity.getString(R.string.menu_pref_paste));
         await(activity, () -> names(activity.getCurrentPage()).size() == 2);
         assertEquals(java.util.Arrays.asList("Album", "a.txt"), names(activity.getCurrentPage()));
         assertEquals("photo", new String(java.nio.file.Files.readAllBytes(new java.io.File(stick, "Album/b.jpg").toPath())));
         assertEquals("text", new String(java.nio.file.Files.readAllBytes(new java.io.File(stick, "a.txt").toPath())));

         tapText(activity, activity.findViewById(R.id.explorer_menu_bar), activity.getString(R.string.new_folder));
         com.pelvorix.android.ui.dialog.BaseDialog name = (com.pelvorix.android.ui.dialog.BaseDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
         for (android.view.View field : name.getWindow().getDecorView().getFocusables(android.view.View.FOCUS_FORWARD)) {
            if (field instanceof android.widget.EditText) {
               ((android.widget.EditText) field).setText("Docs");
            }
         }
         name.getConfirmButton().performClick();
         settle(activity);
         assertEquals("usb://Docs", activity.getCurrentPath());
         assertTrue(new java.io.File(stick, "Docs").isDirectory());
         activity.onBackPressed();
         settle(activity);

         select(activity, "a.txt");
         tapText(activity, activity.findViewById(R.id.explorer_menu_bar), activity.getString(R.string.menu_delete));
         await(activity, () -> names(activity.getCurrentPage()).size() == 2);
         assertEquals(java.util.Arrays.asList("Album", "Docs"), names(activity.getCurrentPage()));
         assertFalse(new java.io.File(stick, "a.txt").exists());

         select(activity, "Album", "Docs");
         tapText(activity, activity.findViewById(R.id.explorer_menu_bar), activity.getString(R.string.contextmenu_Property));
         android.app.Dialog properties = org.robolectric.shadows.ShadowDialog.getLatestDialog();
         assertEquals(activity.getString(R.string.action_selected_spec_file_size, "2", ""), ((android.widget.TextView) properties.findViewById(R.id.size)).getText().toString());
         assertFalse(new java.io.File("usb:").exists());
      } finally {
         System.clearProperty("usb.volume");
      }
   }
}
