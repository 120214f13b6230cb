package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.AutoCompleteTextView;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.view.BaseDevicePage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Search from the main window: the search dialog, the files found as a page, the names searched for. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
   @After
   public void forgetStatsSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   // A tap on the window bar's item of that title.
   static void tapMenu(Activity activity, int title) {
      Menu menu = new RoboMenu(activity);
      activity.onCreateOptionsMenu(menu);
      for(int i = 0; i < menu.size(); i++) {
         if(activity.getString(title).equals(menu.getItem(i).getTitle().toString())) {
            activity.onOptionsItemSelected(menu.getItem(i));
         }
      }
   }

   // Search in the window's bar, the name typed in the search dialog, OK.
   static BaseDialog search(Activity activity, String name) {
      tapMenu(activity, R.string.action_search);
      BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
      ((AutoCompleteTextView) dialog.findViewById(R.id.search_name)).setText(name);
      dialog.findViewById(R.id.buttonPositive).performClick();
      return dialog;
   }

   static List<String> shown(BaseDevicePage page) throws InterruptedException {
      // the listing runs on a worker thread
      for(int i = 0; i < 500 && page.isRefreshing(); i++) {
         ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
         Thread.sleep(20);
      }
      ShadowLooper.idleMainLooper();
      List<String> names = new ArrayList<String>();
      for(int i = 0; i < page.getCurrentFiles().size(); i++) {
         names.add(page.getCurrentFiles().get(i).getName());
      }
      return names;
   }

   // Search, a name typed, OK: the files of that name in the folder shown and below it; back goes to the
   // folder again. An empty name is refused; a name searched for is offered the next time.
   @Test
   public void nameTypedListsTheFilesFoundBelowTheFolder() throws Exception {
      File root = Environment.getExternalStorageDirectory();
      new File(root, "Download/trip").mkdirs();
      new File(root, "Download/trip/Beach.jpg").createNewFile();
      new File(root, "Download/beach_notes.txt").createNewFile();
      new File(root, "Download/song.mp3").createNewFile();
      FileExplorerActivity activity = (FileExplorerActivity) LauncherTest.launch();

      BaseDialog dialog = search(activity, " ");
      assertTrue(dialog.isShowing());
      assertEquals(activity.getString(R.string.search_name_empty), ShadowToast.getTextOfLatestToast());
      ((AutoCompleteTextView) dialog.findViewById(R.id.search_name)).setText("beach");
      dialog.findViewById(R.id.buttonPositive).performClick();

      BaseDevicePage page = activity.getCurrentPage();
      assertEquals("[Beach.jpg, beach_notes.txt]", shown(page).toString());
      activity.onBackPressed();
      assertTrue(shown(page).contains("Download"));
      assertEquals(root, new File(activity.getCurrentPath()));

      tapMenu(activity, R.string.action_search);
      AutoCompleteTextView name = (AutoCompleteTextView) ShadowDialog.getLatestDialog().findViewById(R.id.search_name);
      name.requestFocus();
      name.setText("b");
      ShadowLooper.idleMainLooper();
      assertEquals("beach", name.getAdapter().getItem(0));
   }

   // Rules in the preferences: a hidden folder is left out of its folder's list and of a search below it; a
   // locked one is listed, and a tap on it does not open it.
   @Test
   public void hiddenPathsAreLeftOutAndLockedOnesDoNotOpen() throws Exception {
      File root = Environment.getExternalStorageDirectory();
      new File(root, "Private").mkdirs();
      new File(root, "Private/beach.jpg").createNewFile();
      new File(root, "Vault").mkdirs();
      PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("hidden_path:" + new File(root, "Private").getPath(), "")
            .putString("locked_path:" + new File(root, "Vault").getPath(), "").commit();
      FileExplorerActivity activity = (FileExplorerActivity) LauncherTest.launch();
      BaseDevicePage page = activity.getCurrentPage();
      List<String> names = shown(page);
      assertEquals("[Vault]", names.toString());

      RecyclerView list = page.getRecyclerView();
      list.measure(0, 0);
      list.layout(0, 0, 320, 960);
      list.findViewHolderForAdapterPosition(app.filetask.HomeAdapter.itemCount).itemView.performClick();
      assertEquals(activity.getString(R.string.path_not_accessible), ShadowToast.getTextOfLatestToast());
      assertEquals(root, new File(activity.getCurrentPath()));

      search(activity, "beach");
      assertEquals("[]", shown(page).toString());
   }

   // Files selected on a search's page (long press), then Search: the list narrows to the files of their kind
   // named like them.
   @Test
   public void searchFromSelectedFilesNarrowsTheList() throws Exception {
      File root = Environment.getExternalStorageDirectory();
      new File(root, "Download/trip").mkdirs();
      new File(root, "Download/trip/Beach.jpg").createNewFile();
      new File(root, "Download/beach2.png").createNewFile();
      new File(root, "Download/beach_notes.txt").createNewFile();
      FileExplorerActivity activity = (FileExplorerActivity) LauncherTest.launch();
      search(activity, "beach");
      BaseDevicePage page = activity.getCurrentPage();
      assertEquals("[Beach.jpg, beach2.png, beach_notes.txt]", shown(page).toString());

      RecyclerView list = page.getRecyclerView();
      list.measure(0, 0);
      list.layout(0, 0, 320, 960);
      list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
      tapMenu(activity, R.string.action_search);
      assertEquals("[Beach.jpg, beach2.png]", shown(page).toString());
   }

   // Search on a category page (the drawer's Music) finds its files of that name; a custom size range takes
   // each bound in the unit chosen beside it (From 500 KB, To 2 MB).
   @Test
   public void categoryPagesAndCustomSizesNarrowTheSearch() throws Exception {
      com.pelvorix.android.util.FileUtils.setMountChanged(true); // an earlier test's storages are not this one's
      File root = Environment.getExternalStorageDirectory();
      new File(root, "Music").mkdirs();
      new File(root, "Music/song.mp3").createNewFile();
      new File(root, "Download").mkdirs();
      new File(root, "Download/song.txt").createNewFile();
      java.io.RandomAccessFile big = new java.io.RandomAccessFile(new File(root, "Download/song2.mp3"), "rw");
      big.setLength(1024 * 1024);
      big.close();
      FileExplorerActivity activity = (FileExplorerActivity) LauncherTest.launch();
      SpecialPathsTest.tapPlace(activity, 1, "music://");
      search(activity, "song");
      assertEquals("[song.mp3, song2.mp3]", shown(activity.getCurrentPage()).toString());
      activity.onBackPressed();
      assertEquals("music://", activity.getCurrentPath());

      tapMenu(activity, R.string.action_search);
      BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
      ((android.view.View) dialog.findViewById(R.id.etSize).getParent()).performClick();
      SpecialPathsTest.pickItem(6);
      android.app.Dialog range = ShadowDialog.getLatestDialog();
      ((android.widget.EditText) range.findViewById(R.id.etFromValue)).setText("500");
      ((android.view.ViewGroup) range.findViewById(R.id.etFromValue).getParent()).getChildAt(2).performClick();
      SpecialPathsTest.pickItem(0);
      ((android.widget.EditText) range.findViewById(R.id.etToValue)).setText("2");
      range.findViewById(R.id.buttonPositive).performClick();
      ((AutoCompleteTextView) dialog.findViewById(R.id.search_name)).setText("song");
      dialog.findViewById(R.id.buttonPositive).performClick();
      assertEquals("[song2.mp3]", shown(activity.getCurrentPage()).toString());
   }

   // A custom date range picked again from the list: "From 7 days ago" finds the files older than that, and
   // a range left empty leaves the dates open.
   @Test
   public void customDateRangePickedAgainKeepsItsBound() throws Exception {
      File root = Environment.getExternalStorageDirectory();
      new File(root, "Download").mkdirs();
      File old = new File(root, "Download/old_note.txt");
      old.createNewFile();
      old.setLastModified(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000);
      new File(root, "Download/new_note.txt").createNewFile();
      FileExplorerActivity activity = (FileExplorerActivity) LauncherTest.launch();

      tapMenu(activity, R.string.action_search);
      BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
      android.view.View dateRow = (android.view.View) dialog.findViewById(R.id.etDateRange).getParent();
      dateRow.performClick();
      SpecialPathsTest.pickItem(7);
      android.app.Dialog range = ShadowDialog.getLatestDialog();
      ((android.widget.EditText) range.findViewById(R.id.etFromValue)).setText("");
      ((android.widget.EditText) range.findViewById(R.id.etToValue)).setText("");
      range.findViewById(R.id.buttonPositive).performClick();
      dateRow.performClick();
      SpecialPathsTest.pickItem(1);
      dateRow.performClick();
      SpecialPathsTest.pickItem(7);
      dateRow.performClick();
      SpecialPathsTest.pickItem(8);
      range = ShadowDialog.getLatestDialog();
      ((android.widget.EditText) range.findViewById(R.id.etFromValue)).setText("7");
      ((android.widget.EditText) range.findViewById(R.id.etToValue)).setText("");
      range.findViewById(R.id.buttonPositive).performClick();
      dateRow.performClick();
      SpecialPathsTest.pickItem(1);
      dateRow.performClick();
      SpecialPathsTest.pickItem(8);
      ((AutoCompleteTextView) dialog.findViewById(R.id.search_name)).setText("note");
      dialog.findViewById(R.id.buttonPositive).performClick();
      assertEquals("[old_note.txt]", shown(activity.getCurrentPage()).toString());
   }
}
