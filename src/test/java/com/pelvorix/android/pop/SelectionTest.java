package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.dialog.ExplorerMenuDialog;
import com.pelvorix.android.view.BaseDevicePage;
import com.pelvorix.android.view.FeaturedGridViewWrapper;
import com.pelvorix.android.view.OperationBarManager;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.io.archive.aeszip.AesZipArchive;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * A long press selects on a file page, and the main window's file menu acts on the
 * selection; each job from the launcher to its result on the page.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {
   private final File root = Environment.getExternalStorageDirectory();
   private FileExplorerActivity activity;

   @After
   public void forgetSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
      OperationBarManager.clearAll();
      OperationBarManager.release();
   }

   // The launcher's window on the storage root holding the files named (a folder ends in "/").
   private void start(String... names) throws Exception {
      for (String name : names) {
         File file = new File(root, name);
         file.getParentFile().mkdirs();
         if (name.endsWith("/")) {
            file.mkdirs();
         } else {
            Files.write(file.toPath(), ("content of " + name).getBytes());
         }
      }
      activity = (FileExplorerActivity) LauncherTest.launch();
      await(() -> !activity.getCurrentPage().isRefreshing());
   }

   // Runs the main looper until done holds, waiting in real time for the worker threads.
   private static void await(Callable<Boolean> done) throws Exception {
      for (int i = 0; i < 500 && !done.call(); i++) {
         ShadowLooper.idleMainLooper();
         Thread.sleep(20);
      }
      ShadowLooper.idleMainLooper();
   }

   private static View find(View view, String text) {
      if (view.getVisibility() != View.VISIBLE) {
         return null;
      }
      if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
         return view;
      }
      for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
         View found = find(((ViewGroup) view).getChildAt(i), text);
         if (found != null) {
            return found;
         }
      }
      return null;
   }

   // A finger's tap on the text shown under root: its list row, or its nearest clickable view.
   private static void tap(View root, String text) {
      View view = find(root, text);
      while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
         view = (View) view.getParent();
      }
      if (view.getParent() instanceof AdapterView) {
         AdapterView<?> list = (AdapterView<?>) view.getParent();
         list.performItemClick(view, list.getPositionForView(view), 0);
      } else {
         view.performClick();
      }
      ShadowLooper.idleMainLooper();
   }

   private void tapMenu(int label) {
      tap(activity.findViewById(R.id.explorer_menu_bar), activity.getString(label));
   }

   // The row of the page shown that names the file, scrolled to as a finger would; null if none.
   private View row(String name) {
      RecyclerView list = activity.getCurrentPage().getRecyclerView();
      list.scrollToPosition(0);
      ShadowLooper.idleMainLooper();
      View view = find(list, name);
      while (view == null && list.canScrollVertically(1)) {
         list.scrollBy(0, list.getHeight() / 2);
         view = find(list, name);
      }
      return view == null ? null : (View) view.getParent();
   }

   private void longPress(String name) {
      row(name).performLongClick();
      ShadowLooper.idleMainLooper();
   }

   private boolean shown(String name) {
      return row(name) != null;
   }

   // The app's notification of that title, or null.
   private Notification notification(int title) {
      for (Notification shown : Shadows.shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
         if (activity.getString(title).equals(shown.extras.getString(Notification.EXTRA_TITLE))) {
            return shown;
         }
      }
      return null;
   }

   // The toast that the task's progress dialog shows as the task ends names it.
   private void assertToastNames(int task) {
      assertEquals(activity.getString(task) + " " + activity.getString(R.string.operation_in_background_process), ShadowToast.getTextOfLatestToast());
   }

   private static BaseDialog dialog() {
      ShadowLooper.idleMainLooper();
      return (BaseDialog) ShadowDialog.getLatestDialog();
   }

   private static View content(Dialog dialog) {
      return dialog.getWindow().getDecorView();
   }

   // Types the name into the latest dialog's name field and confirms it.
   private static void typeName(String name) {
      BaseDialog dialog = dialog();
      List<EditText> fields = new ArrayList<>();
      collect(content(dialog), EditText.class, fields);
      fields.get(0).setText(name);
      dialog.getConfirmButton().performClick();
      ShadowLooper.idleMainLooper();
   }

   private static <T> void collect(View view, Class<T> type, List<T> found) {
      if (type.isInstance(view)) {
         found.add(type.cast(view));
      }
      for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
         collect(((ViewGroup) view).getChildAt(i), type, found);
      }
   }

   // The edge swipe's drawer, once it has slid in.
   private void openRightDrawer() {
      ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.END);
      settle();
   }

   // Lets the drawers slide to their end.
   private void settle() {
      View decor = activity.getWindow().getDecorView();
      Canvas canvas = new Canvas();
      for (int i = 0; i < 60; i++) {
         ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
         decor.draw(canvas);
      }
   }

   // A long press selects: check boxes show, a tap selects more, the title counts them and the
   // menu offers the selection's actions; back leaves selection mode, staying in the folder.
   @Test
   public void longPressSelectsAndBackLeaves() throws Exception {
      start("a.txt", "b.txt");
      BaseDevicePage page = activity.getCurrentPage();
      longPress("a.txt");
      assertTrue(page.isSelectMode());
      assertTrue(((CheckBox) row("a.txt").findViewById(R.id.item_check)).isChecked());
      assertEquals(View.VISIBLE, row("b.txt").findViewById(R.id.item_check).getVisibility());

      row("b.txt").performClick();
      ShadowLooper.idleMainLooper();
      assertEquals(activity.getString(R.string.action_selected_spec_file_size, "2", ""), activity.getTitle().toString());
      assertTrue(find(activity.findViewById(R.id.explorer_menu_bar), activity.getString(R.string.menu_copy)) != null);

      activity.onBackPressed();
      ShadowLooper.idleMainLooper();
      assertFalse(page.isSelectMode());
      assertEquals(root, new File(activity.getCurrentPath()));
      assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
      assertTrue(find(activity.findViewById(R.id.explorer_menu_bar), activity.getString(R.string.new_folder)) != null);
   }

   // Copy, then the paste bar's Paste in another folder: the copy shows there, the toast names the task.
   @Test
   public void copyThenPasteFromThePasteBar() throws Exception {
      start("a.txt", "Download/");
      longPress("a.txt");
      tapMenu(R.string.menu_copy);
      row("Download").performClick();
      await(() -> shown("Download") == false && !activity.getCurrentPage().isRefreshing());

      tap(activity.findViewById(R.id.paste_bar), activity.getString(R.string.menu_pref_paste));
      await(() -> shown("a.txt"));
      assertTrue(shown("a.txt"));
      assertTrue(new File(root, "a.txt").exists());
      assertToastNames(R.string.operation_copying);
   }

   // Copy, then Paste in the same folder: a folder's copy takes a free name, its files left whole.
   @Test
   public void folderPastedInItsOwnFolderTakesAFreeName() throws Exception {
      start("Docs/x.txt");
      longPress("Docs");
      tapMenu(R.string.menu_copy);
      tap(activity.findViewById(R.id.paste_bar), activity.getString(R.string.menu_pref_paste));
      await(() -> shown("Docs (1)"));
      assertEquals("content of Docs/x.txt", new String(Files.readAllBytes(new File(root, "Docs (1)/x.txt").toPath())));
      assertEquals("content of Docs/x.txt", new String(Files.readAllBytes(new File(root, "Docs/x.txt").toPath())));
   }

   // Cut, then the paste bar's Paste in another folder moves the file: its notification says so.
   @Test
   public void cutThenPasteFromThePasteBarMoves() throws Exception {
      start("a.txt", "Download/");
      android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("notification_auto_clear", false).commit();
      longPress("a.txt");
      tapMenu(R.string.menu_cut);
      row("Download").performClick();
      await(() -> !shown("Download") && !activity.getCurrentPage().isRefreshing());
      tap(activity.findViewById(R.id.paste_bar), activity.getString(R.string.menu_pref_paste));
      await(() -> notification(R.string.notify_move_done) != null);
      assertFalse(new File(root, "a.txt").exists());
      assertTrue(new File(root, "Download/a.txt").exists());
      assertTrue(notification(R.string.notify_move_done) != null);
   }

   // Paste over names that exist in the folder: the one answer, Overwrite, holds for each of them.
   @Test
   public void overwriteHoldsForEveryNameThatExists() throws Exception {
      start("a.txt", "b.txt", "Download/a.txt", "Download/b.txt");
      longPress("a.txt");
      row("b.txt").performClick();
      tapMenu(R.string.menu_copy);
      row("Download").performClick();
      await(() -> !activity.getCurrentPage().isRefreshing());
      tap(activity.findViewById(R.id.paste_bar), activity.getString(R.string.menu_pref_paste));
      await(() -> ShadowDialog.getLatestDialog() != null && find(content(ShadowDialog.getLatestDialog()), activity.getString(R.string.overwrite)) != null);
      tap(content(ShadowDialog.getLatestDialog()), activity.getString(R.string.overwrite));
      await(() -> new String(Files.readAllBytes(new File(root, "Download/b.txt").toPath())).equals("content of b.txt"));
      assertEquals("content of a.txt", new String(Files.readAllBytes(new File(root, "Download/a.txt").toPath())));
      assertEquals("content of b.txt", new String(Files.readAllBytes(new File(root, "Download/b.txt").toPath())));
   }

   // Cut, then in another folder the right drawer's Paste moves the file there (its notification
   // says so), as does a cut group's own Paste; Clear all drops the pending selections.
   @Test
   public void cutThenPasteFromTheRightDrawerAndClearAll() throws Exception {
      start("a.txt", "b.txt", "c.txt", "Download/");
      android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("notification_auto_clear", false).commit();
      for (String name : new String[] {"a.txt", "b.txt"}) {
         await(() -> shown(name));
         longPress(name);
         tapMenu(R.string.menu_cut);
         row("Download").performClick();
         await(() -> !activity.getCurrentPage().isRefreshing());
         openRightDrawer();
         activity.findViewById(name.equals("a.txt") ? R.id.paste_button : R.id.confirm_btn).performClick();
         settle();
         await(() -> shown(name));
         assertTrue(shown(name));
         assertFalse(new File(root, name).exists());
         assertToastNames(R.string.operation_moving);
         await(() -> notification(R.string.notify_move_done) != null);
         assertTrue(notification(R.string.notify_move_done) != null);
         activity.onBackPressed();
      }

      await(() -> shown("c.txt"));
      longPress("c.txt");
      tapMenu(R.string.menu_copy);
      openRightDrawer();
      ViewGroup pending = (ViewGroup) activity.findViewById(R.id.file_selection_main_linear_layout);
      assertEquals(1, pending.getChildCount());
      activity.findViewById(R.id.clear_all_button).performClick();
      ShadowLooper.idleMainLooper();
      assertEquals(0, pending.getChildCount());
   }

   // A folder copied is not pasted into itself: in its subfolder the right drawer's Paste says so.
   @Test
   public void folderIsNotPastedIntoItsOwnSubfolder() throws Exception {
      start("Docs/Sub/");
      longPress("Docs");
      tapMenu(R.string.menu_copy);
      row("Docs").performClick();
      await(() -> shown("Sub"));
      row("Sub").performClick();
      await(() -> !shown("Sub") && !activity.getCurrentPage().isRefreshing());
      // opened at once: a drawn path bar this deep overruns the legacy canvas
      ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.END, false);
      ShadowLooper.idleMainLooper();
      activity.findViewById(R.id.paste_button).performClick();
      ShadowLooper.idleMainLooper();
      assertEquals(activity.getString(R.string.path_sdcard_cannot_copy_no), ShadowToast.getTextOfLatestToast());
      assertFalse(new File(root, "Docs/Sub/Docs").exists());
   }

   // Nor from the paste bar's Paste in the folder itself: it says so, copies nothing, stays in paste mode.
   @Test
   public void folderIsNotPastedIntoItselfFromThePasteBar() throws Exception {
      start("Docs/x.txt");
      longPress("Docs");
      tapMenu(R.string.menu_copy);
      row("Docs").performClick();
      await(() -> shown("x.txt"));
      tap(activity.findViewById(R.id.paste_bar), activity.getString(R.string.menu_pref_paste));
      assertEquals(activity.getString(R.string.path_sdcard_cannot_copy_no), ShadowToast.getTextOfLatestToast());
      assertTrue(activity.isPasteMode());
      assertFalse(new File(root, "Docs/Docs").exists());
   }

   // Delete takes the selected file off the page; the toast names the task.
   @Test
   public void deleteRemovesTheSelection() throws Exception {
      start("a.txt", "b.txt");
      longPress("a.txt");
      tapMenu(R.string.menu_delete);
      await(() -> !shown("a.txt"));
      assertFalse(shown("a.txt"));
      assertTrue(shown("b.txt"));
      assertFalse(new File(root, "a.txt").exists());
      assertToastNames(R.string.notify_deleting);
   }

   // Properties of one file show its details, of several their names together.
   @Test
   public void propertiesOfOneAndOfSeveral() throws Exception {
      start("a.txt", "b.txt");
      longPress("a.txt");
      tapMenu(R.string.contextmenu_Property);
      assertTrue(find(content(dialog()), "a.txt") != null);
      dialog().dismiss();

      row("b.txt").performClick();
      tapMenu(R.string.contextmenu_Property);
      TextView names = (TextView) dialog().findViewById(R.id.name);
      assertEquals(activity.getString(R.string.action_selected_spec_file, "a.txt , b.txt"), names.getText().toString());
   }

   // Properties of several entries of an archive's page (which keeps no folder entry) name them, the
   // archive as their path, and their count without a size.
   @Test
   public void propertiesOfSeveralArchiveEntries() throws Exception {
      try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "pack.zip")))) {
         zip.putNextEntry(new ZipEntry("a.txt"));
         zip.putNextEntry(new ZipEntry("b.txt"));
      }
      start();
      row("pack.zip").performClick();
      await(() -> shown("a.txt"));
      longPress("a.txt");
      row("b.txt").performClick();
      tapMenu(R.string.contextmenu_Property);
      assertEquals(activity.getString(R.string.action_selected_spec_file, "a.txt , b.txt"), ((TextView) dialog().findViewById(R.id.name)).getText().toString());
      assertTrue(((TextView) dialog().findViewById(R.id.path)).getText().toString().endsWith(new File(root, "pack.zip").getPath()));
      assertEquals(activity.getString(R.string.action_selected_spec_file_size, "2", ""), ((TextView) dialog().findViewById(R.id.size)).getText().toString());
   }

   // With nothing selected: a new folder opens, refresh reads files made meanwhile, and "more"
   // opens the view and sort menu.
   @Test
   public void folderActionsWithNothingSelected() throws Exception {
      start();
      tapMenu(R.string.new_folder);
      typeName("Docs");
      await(() -> !activity.getCurrentPage().isRefreshing());
      assertEquals(new File(root, "Docs"), new File(activity.getCurrentPath()));

      Files.write(new File(root, "Docs/x.txt").toPath(), new byte[1]);
      tapMenu(R.string.menu_refresh);
      await(() -> shown("x.txt"));
      assertTrue(shown("x.txt"));

      tapMenu(R.string.settings_more);
      assertTrue(dialog() instanceof ExplorerMenuDialog);
   }

   // More settings' View dialog: a sort choice reorders the folder shown, a view choice changes its
   // view kind, and both stay with the folder when it is opened again, from its row or by going up.
   @Test
   public void viewMenuSortsAndChangesTheViewKind() throws Exception {
      start("Docs/a.txt", "Docs/b.txt", "Docs/Sub/");
      Files.write(new File(root, "Docs/a.txt").toPath(), new byte[300]);
      row("Docs").performClick();
      await(() -> shown("a.txt"));
      tapMenu(R.string.settings_more);
      tap(content(dialog()), activity.getString(R.string.sort_size));
      tap(content(dialog()), activity.getString(R.string.dialog_directory));
      dialog().dismiss();
      for (int reopened = 0; reopened < 3; reopened++) {
         List<FsEntry> files = activity.getCurrentPage().getCurrentFiles();
         assertEquals("b.txt", files.get(1).getName());
         assertEquals("a.txt", files.get(2).getName());
         assertEquals(FeaturedGridViewWrapper.TYPE_GRID_MEDIUM, activity.getCurrentPage().getGridType());
         if (reopened == 0) {
            row("Sub").performClick();
            await(() -> !shown("a.txt"));
            activity.onBackPressed();
         } else {
            activity.onBackPressed();
            await(() -> shown("Docs"));
            row("Docs").performClick();
         }
         await(() -> shown("a.txt"));
      }
   }

   // Rename of one file asks its new name; of several, BatchRenameDialog numbers them.
   @Test
   public void renameOneAndSeveral() throws Exception {
      start("a.txt", "b.txt", "c.txt");
      longPress("a.txt");
      tapMenu(R.string.operation_rename);
      typeName("d.txt");
      await(() -> shown("d.txt"));
      assertTrue(shown("d.txt"));
      assertFalse(shown("a.txt"));

      longPress("b.txt");
      row("c.txt").performClick();
      tapMenu(R.string.operation_rename);
      BaseDialog batch = dialog();
      ((RadioButton) batch.findViewById(R.id.RadioNumber)).setChecked(true);
      ((EditText) batch.findViewById(R.id.EditTextPrefix)).setText("img");
      batch.getConfirmButton().performClick();
      await(() -> shown("img2.txt"));
      assertTrue(shown("img1.txt"));
      assertTrue(shown("img2.txt"));
   }

   // Share asks the cloud for the file's link: with no cloud reachable the dialog tells so.
   @Test
   public void shareTellsTheLinkOutcome() throws Exception {
      start("a.txt");
      longPress("a.txt");
      tapMenu(R.string.menu_share);
      BaseDialog share = dialog();
      assertEquals(activity.getString(R.string.share_dialog_title), share.getTitle());
      String failed = activity.getString(R.string.share_upload_failed);
      await(() -> find(content(share), failed) != null);
      assertTrue(find(content(share), failed) != null);
   }

   // An item that the selection leaves disabled does nothing: Share with two files selected.
   @Test
   public void disabledItemsDoNothing() throws Exception {
      start("a.txt", "b.txt");
      longPress("a.txt");
      row("b.txt").performClick();
      tapMenu(R.string.menu_share);
      assertTrue(ShadowDialog.getLatestDialog() == null);
   }

   // Compress zips the selection into the folder: a plain zip, and one whose entries only its
   // password opens.
   @Test
   public void compressWithAndWithoutPassword() throws Exception {
      start("a.txt");
      longPress("a.txt");
      tapMenu(R.string.menu_compress);
      tap(content(dialog()), activity.getString(R.string.compress_zip));
      typeName("a.zip");
      await(() -> shown("a.zip"));
      assertTrue(shown("a.zip"));
      try (ZipFile zip = new ZipFile(new File(root, "a.zip"))) {
         assertEquals("content of a.txt", new String(zip.getInputStream(zip.getEntry("a.txt")).readAllBytes()));
      }

      longPress("a.txt");
      tapMenu(R.string.menu_compress);
      tap(content(dialog()), activity.getString(R.string.compress_zip_password));
      typeName("secret.zip");
      BaseDialog password = dialog();
      ((EditText) password.findViewById(R.id.password)).setText("pw");
      ((EditText) password.findViewById(R.id.confirm)).setText("pw");
      password.getConfirmButton().performClick();
      await(() -> shown("secret.zip"));
      assertTrue(shown("secret.zip"));
      String secret = new String(Files.readAllBytes(new File(root, "secret.zip").toPath()), "ISO-8859-1");
      assertFalse(secret.contains("content of a.txt"));
      String path = new File(root, "secret.zip").getPath();
      assertTrue(new AesZipArchive(path, path).checkPassword("pw"));
      assertFalse(new AesZipArchive(path, path).checkPassword("other"));
   }

   // Copy on an archive's page (a file and a folder of pack.zip), then Paste in a folder: they are
   // read out of the archive, which its page, left meanwhile, had closed.
   @Test
   public void copyOutOfAnArchive() throws Exception {
      try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "pack.zip")))) {
         for (String name : new String[] {"inner.txt", "dir/deep.txt"}) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(("content of " + name).getBytes());
         }
      }
      start("Download/");
      row("pack.zip").performClick();
      await(() -> shown("inner.txt"));
      longPress("inner.txt");
      row("dir").performClick();
      tapMenu(R.string.menu_copy);
      activity.onBackPressed();
      await(() -> shown("Download"));
      row("Download").performClick();
      await(() -> !shown("pack.zip") && !activity.getCurrentPage().isRefreshing());

      tap(activity.findViewById(R.id.paste_bar), activity.getString(R.string.menu_pref_paste));
      await(() -> shown("inner.txt") && shown("dir"));
      assertEquals("content of inner.txt", new String(Files.readAllBytes(new File(root, "Download/inner.txt").toPath())));
      assertEquals("content of dir/deep.txt", new String(Files.readAllBytes(new File(root, "Download/dir/deep.txt").toPath())));
   }

   // Bookmark adds the selected folder to the bookmarks, which the bookmark dialog lists; the left drawer,
   // opened before, offers it the next time it opens, and a tap there opens the folder.
   @Test
   public void bookmarkAddsTheFolder() throws Exception {
      start("Docs/");
      activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
      settle();
      activity.onBackPressed();
      settle();
      longPress("Docs");
      tapMenu(R.string.menu_bookmark);
      String docs = new File(root, "Docs").getPath() + "/";
      assertTrue(AppSettings.getInstance().getBookmarks().contains(docs));
      assertEquals(activity.getString(R.string.bookmark_title), dialog().getTitle());

      activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
      settle();
      com.pelvorix.android.ui.view.NaviListView list = (com.pelvorix.android.ui.view.NaviListView) activity.findViewById(R.id.navi_explistview);
      com.pelvorix.android.ui.adapter.ListAdapter_NewNavi places = (com.pelvorix.android.ui.adapter.ListAdapter_NewNavi) list.getExpandableListAdapter();
      int last = places.getChildrenCount(0) - 1;
      assertEquals(docs, places.getNaviItem(0, last).getPath());
      places.getChildView(0, last, true, null, list).performClick();
      settle();
      assertEquals(new File(root, "Docs"), new File(activity.getCurrentPath()));
   }

   // A long press on a selected file drags the selection; let go over another window's tile, it is
   // copied into that window's folder.
   @Test
   public void dragOntoAWindowTileCopiesThere() throws Exception {
      start("a.txt", "Download/");
      openRightDrawer();
      activity.findViewById(R.id.mulwin_button_add).performClick();
      BaseDialog address = dialog();
      address.findViewById(R.id.protocol).performClick();
      tap(content(dialog()), "file(" + activity.getString(R.string.network_directory) + ")");
      ((EditText) address.findViewById(R.id.address)).setText(new File(root, "Download").getPath());
      address.getConfirmButton().performClick();
      await(() -> !activity.getCurrentPage().isRefreshing());
      TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
      tabs.getTabAt(0).getCustomView().performClick();
      ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).closeDrawers();
      settle();

      longPress("a.txt");
      longPress("a.txt");
      View tiles = activity.findViewById(R.id.drag_windows);
      assertEquals(View.VISIBLE, tiles.getVisibility());
      int[] at = new int[2];
      View tile = tiles.findViewById(R.id.drag_controller_row0).findViewById(R.id.drag_window1);
      tile.getLocationOnScreen(at);
      float x = at[0] + tile.getWidth() / 2f;
      float y = at[1] + tile.getHeight() / 2f;
      long now = SystemClock.uptimeMillis();
      View layer = activity.findViewById(R.id.drag_layer);
      layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
      layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
      assertEquals(View.GONE, tiles.getVisibility());
      await(() -> new File(root, "Download/a.txt").exists());

      tabs.getTabAt(1).getCustomView().performClick();
      await(() -> shown("a.txt"));
      assertTrue(shown("a.txt"));
   }
}
