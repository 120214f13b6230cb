package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.provider.MediaStore;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.adapter.ListAdapter_NewNavi;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.dialog.WhatsNewDialog;
import com.pelvorix.android.ui.navigation.NavigationDrawerControllerTest;
import com.pelvorix.android.ui.view.NaviListView;
import com.pelvorix.stubs.LoopbackServer;
import com.pelvorix.android.view.EncryptListView;
import com.pelvorix.android.view.LogPageView;
import com.pelvorix.android.view.LogPageViewTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.filetask.Task;
import app.filetask.TaskGridView;

import java.io.File;
import java.nio.file.Files;

/** Pages and dialogs reached from the launcher: the new-file log, the update check and the downloads, what is new. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   // The settings, the new-file index, the stats, the tasks and the storages read keep a test's application.
   @Before
   @After
   public void forgetSingletons() throws Exception {
      new LogPageViewTest().forgetSingletons();
      new app.filetask.TaskGridViewTest().forgetTasks();
      com.pelvorix.android.util.FileUtils.setMountChanged(true);
      new app.filetask.SdNotificationManagerTest().forgetSingletons();
   }

   // The manifest's launcher activity, started as LauncherTest starts it, kept to pause and resume it.
   static ActivityController<?> launcher() throws Exception {
      android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_MAIN).addCategory(android.content.Intent.CATEGORY_LAUNCHER)
            .setPackage(RuntimeEnvironment.getApplication().getPackageName());
      String name = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
      intent.setClassName(RuntimeEnvironment.getApplication(), name);
      ActivityController<?> window = Robolectric.buildActivity(Class.forName(name).asSubclass(android.app.Activity.class), intent).setup().visible();
      ShadowLooper.idleMainLooper();
      return window;
   }

   // Files added to the storage reach the media store, which tells its observers.
   private static void addFiles(File... files) throws Exception {
      String[] paths = new String[files.length];
      for (int i = 0; i < files.length; i++) {
         files[i].getParentFile().mkdirs();
         files[i].createNewFile();
         paths[i] = files[i].getPath();
      }
      LogPageViewTest.MediaStoreProvider.paths = paths;
      RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
      ShadowLooper.idleMainLooper();
   }

   private static int waitForLog(FileExplorerActivity activity, int count) throws Exception {
      RecyclerView list = (RecyclerView) activity.getCurrentPage().getRootView().findViewById(R.id.recycler_view);
      for (int i = 0; i < 250 && list.getAdapter().getItemCount() != count; i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
      return list.getAdapter().getItemCount();
   }

   // A first start: the files added since come up in the log that the home list's card opens, not
   // those of a week before; the window coming back after files changed reads the log again, without
   // a file deleted since.
   @Test
   public void filesAddedAfterAFirstStartAreInTheLog() throws Exception {
      File root = Environment.getExternalStorageDirectory();
      File old = new File(root, "DCIM/old.jpg");
      addFiles(old);
      old.setLastModified(System.currentTimeMillis() - 7 * 24 * 3600 * 1000L);
      Robolectric.setupContentProvider(LogPageViewTest.MediaStoreProvider.class, "media");
      ActivityController<?> window = launcher();
      FileExplorerActivity activity = (FileExplorerActivity) window.get();
      addFiles(old, new File(root, "DCIM/a.jpg"));

      openLogCard(activity);
      assertEquals(1, waitForLog(activity, 1));

      addFiles(old, new File(root, "DCIM/a.jpg"), new File(root, "Download/b.apk"));
      FileExplorerActivity.setLocalFilesChanged(true);
      window.pause().resume();
      // the read it started ends with the log shown again
      for (int i = 0; i < 25; i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
      assertEquals(2, waitForLog(activity, 2));

      // one of them deleted since: the log read again lists the other alone
      new File(root, "Download/b.apk").delete();
      FileExplorerActivity.setLocalFilesChanged(true);
      window.pause().resume();
      assertEquals(1, waitForLog(activity, 1));
   }

   // The log outlives the app's process: started again, it still lists a file found before.
   @Test
   public void logKeepsItsFilesWhenTheAppStartsAgain() throws Exception {
      Robolectric.setupContentProvider(LogPageViewTest.MediaStoreProvider.class, "media");
      ActivityController<?> window = launcher();
      File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
      addFiles(picture);
      // the process ends; started again, the media store has nothing added since the last look
      window.pause().stop().destroy();
      forgetSingletons();

      FileExplorerActivity activity = (FileExplorerActivity) launcher().get();
      openLogCard(activity);
      assertEquals(1, waitForLog(activity, 1));
   }

   // The new files come up in the log and on the storage notification: its File log badge counts them.
   @Test
   public void storageNotificationCountsTheNewFiles() throws Exception {
      File root = Environment.getExternalStorageDirectory();
      addFiles(new File(root, "DCIM/a.jpg"), new File(root, "Download/b.apk"));
      Robolectric.setupContentProvider(LogPageViewTest.MediaStoreProvider.class, "media");
      launcher();
      android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
      android.app.Notification notification = null;
      for (int i = 0; i < 250 && (notification = org.robolectric.Shadows.shadowOf(manager).getNotification(R.layout.notification_smart_sidebar)) == null; i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
      TextView badge = (TextView) notification.contentView.apply(RuntimeEnvironment.getApplication(), null).findViewById(R.id.notification_badge);
      assertEquals(android.view.View.VISIBLE, badge.getVisibility());
      assertEquals("2", badge.getText().toString());
   }

   // The home list's "New files" card, further down the list, tapped: the log page.
   private static void openLogCard(FileExplorerActivity activity) {
      RecyclerView home = (RecyclerView) activity.getCurrentPage().getRootView().findViewById(R.id.recycle_list);
      for (int i = 0; i < 20 && activity.findViewById(R.id.log_card_body) == null; i++) {
         home.scrollBy(0, 200);
      }
      activity.findViewById(R.id.log_card_body).performClick();
      assertTrue(activity.getCurrentPage() instanceof LogPageView);
   }

   // The log page's kind filter takes each kind as the rest of the app does: Archives the .zip and
   // .jar with the .rar, Documents the text with the .pdf.
   @Test
   public void logKindFilterTakesZipArchivesAndTextDocuments() throws Exception {
      Robolectric.setupContentProvider(LogPageViewTest.MediaStoreProvider.class, "media");
      FileExplorerActivity activity = (FileExplorerActivity) launcher().get();
      File root = Environment.getExternalStorageDirectory();
      addFiles(new File(root, "Download/a.zip"), new File(root, "Download/b.jar"), new File(root, "Download/c.rar"),
            new File(root, "Download/d.txt"), new File(root, "Download/e.pdf"), new File(root, "DCIM/f.jpg"));
      openLogCard(activity);
      assertEquals(6, waitForLog(activity, 6));
      // Archives alone (the kinds: pictures, music, videos, documents, apps, archives), then Documents alone
      int[][] picks = {{0, 1, 2, 3, 4}, {3, 5}};
      int[] listed = {3, 2};
      for (int k = 0; k < picks.length; k++) {
         activity.getCurrentPage().getRootView().findViewById(R.id.file_type_filter_button).performClick();
         com.pelvorix.android.widget.FileTypeDialog dialog = (com.pelvorix.android.widget.FileTypeDialog) ShadowDialog.getLatestDialog();
         RecyclerView types = (RecyclerView) dialog.findViewById(R.id.log_choose_list);
         types.measure(0, 0);
         types.layout(0, 0, 480, 2000);
         for (int i : picks[k]) {
            types.findViewHolderForAdapterPosition(i).itemView.performClick();
         }
         dialog.findViewById(R.id.log_choose_ok).performClick();
         assertEquals(listed[k], waitForLog(activity, listed[k]));
      }
   }

   // The drawer's place of that title, tapped; the window once the drawer has closed.
   static void openFromDrawer(FileExplorerActivity activity, int title) {
      activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
      NavigationDrawerControllerTest.settle(activity);
      NaviListView list = (NaviListView) activity.findViewById(R.id.navi_explistview);
      ListAdapter_NewNavi adapter = (ListAdapter_NewNavi) list.getExpandableListAdapter();
      for (int group = 0; group < adapter.getGroupCount(); group++) {
         for (int child = 0; child < adapter.getChildrenCount(group); child++) {
            if (activity.getString(title).equals(adapter.getNaviItem(group, child).title)) {
               adapter.getChildView(group, child, false, null, list).performClick();
               NavigationDrawerControllerTest.settle(activity);
               return;
            }
         }
      }
      throw new AssertionError("no " + activity.getString(title) + " in the drawer");
   }

   // The start finds a newer version on the update server (the setting update_url) and offers it (Cancel, Update);
   // Update downloads it (no market app here), and the drawer's Downloads lists it done.
   @Test
   public void newerVersionFoundAtStartIsDownloadedAndListed() throws Exception {
      LoopbackServer server = new LoopbackServer(folder.getRoot());
      try {
         Files.write(new File(folder.getRoot(), "app.apk").toPath(), "apk".getBytes());
         Files.write(new File(folder.getRoot(), "update.json").toPath(), ("{\"version\":\"99\",\"market\":\"market://details?id=x\",\"urls\":[{\"url\":\""
               + server.getBaseUrl() + "/app.apk\"}]}").getBytes());
         PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("update_url", server.getBaseUrl() + "/update.json").commit();
         FileExplorerActivity activity = (FileExplorerActivity) launcher().get();
         for (int i = 0; i < 250 && !(ShadowDialog.getLatestDialog() instanceof BaseDialog && ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
         }
         BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
         assertEquals(activity.getString(R.string.message_update_available), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
         // Cancel and Update, once each
         java.util.List<String> buttons = new java.util.ArrayList<String>();
         LauncherTest.collectTexts((android.view.View) dialog.findViewById(R.id.buttonPositive).getParent(), buttons);
         assertEquals(java.util.Arrays.asList(activity.getString(R.string.text_cancel), activity.getString(R.string.title_update)), buttons);

         dialog.getConfirmButton().performClick();
         for (int i = 0; i < 500 && !Task.isIdle(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
         }
         openFromDrawer(activity, R.string.navi_downloads);
         assertTrue(activity.getCurrentPage() instanceof TaskGridView);
         TaskGridView page = (TaskGridView) activity.getCurrentPage();
         RecyclerView list = page.getRecyclerView();
         list.measure(0, 0);
         list.layout(0, 0, 320, 480);
         TextView name = (TextView) list.getChildAt(0).findViewById(R.id.file_name);
         assertEquals("app.apk", name.getText().toString());
         assertEquals(activity.getString(R.string.title_completed), ((TextView) list.getChildAt(0).findViewById(R.id.status_text)).getText().toString());
         assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/app.apk").isFile());
      } finally {
         server.stop();
      }
   }

   private static int whatsNewShown() {
      int count = 0;
      for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
         count += dialog instanceof WhatsNewDialog ? 1 : 0;
      }
      return count;
   }

   // After an update (installed before, updated since) the start shows what is new, once.
   @Test
   public void whatsNewShowsOnceAfterAnUpdate() throws Exception {
      android.content.pm.PackageInfo info = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
            .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
      info.firstInstallTime = 1000L;
      info.lastUpdateTime = 2000L;
      launcher();
      assertEquals(1, whatsNewShown());
      for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
         if (dialog instanceof WhatsNewDialog) {
            dialog.findViewById(R.id.whatsnew_ok_button).performClick();
            assertFalse(dialog.isShowing());
         }
      }
      launcher();
      assertEquals(1, whatsNewShown());
   }

   // The drawer's Library > Encrypted files lists the storage's encrypted files on a page of its own.
   @Test
   public void encryptedFilesAreListedFromTheDrawer() throws Exception {
      File secret = new File(Environment.getExternalStorageDirectory(), "Documents/plan.txt.eslock");
      secret.getParentFile().mkdirs();
      secret.createNewFile();
      new File(secret.getParentFile(), "notes.txt").createNewFile();
      FileExplorerActivity activity = (FileExplorerActivity) launcher().get();
      openFromDrawer(activity, R.string.action_encrypt);
      assertTrue(activity.getCurrentPage() instanceof EncryptListView);
      EncryptListView page = (EncryptListView) activity.getCurrentPage();
      for (int i = 0; i < 500 && (page.isRefreshing() || page.getDataSize() == 0); i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
      assertEquals(1, page.getDataSize());
      assertEquals(secret.getName(), page.getItem(0).getName());
   }
}
