package com.pelvorix.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.fs.BaseFileEntry;
import com.pelvorix.fs.FileType;
import com.pelvorix.fs.FsEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The dialogs the file menus open. */
@RunWith(RobolectricTestRunner.class)
public class FileDialogsTest {
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();
   private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

   private static FsEntry entry(File file) {
      BaseFileEntry entry = new BaseFileEntry(file.getPath(), file.isDirectory() ? FileType.FOLDER : FileType.FILE);
      entry.setName(file.getName());
      return entry;
   }

   // The properties of a folder count its files and their size in the background.
   @Test
   public void propertiesCountTheFilesOfAFolder() throws Exception {
      File photos = this.folder.newFolder("photos");
      Files.write(new File(photos, "a.jpg").toPath(), new byte[1000]);
      new File(photos, "trip").mkdir();
      Files.write(new File(photos, "trip/b.jpg").toPath(), new byte[24]);
      FileInfoDialog dialog = new FileInfoDialog(this.activity, List.of(entry(photos)), entry(photos), true);
      dialog.show();
      for (int i = 0; i < 50 && !((TextView) dialog.findViewById(R.id.size)).getText().toString().startsWith("2 "); i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
      assertEquals(this.activity.getString(R.string.folder_properties), dialog.getTitle());
      assertEquals("2 files, 1 KB", ((TextView) dialog.findViewById(R.id.size)).getText().toString());
      assertEquals("photos", ((TextView) dialog.findViewById(R.id.name)).getText().toString());
   }

   // A new name: the field keeps at most 255 bytes; a name with a path character is refused with
   // a hint and the dialog stays; a good one reaches the listener and closes the dialog.
   @Test
   public void nameInputLimitsBytesAndRefusesPathCharacters() {
      final List<String> names = new ArrayList<>();
      NameInputDialog dialog = new NameInputDialog(this.activity, "Rename", "a.txt");
      dialog.setListener(name -> names.add(name));
      dialog.show();
      EditText field = dialog.helper.editText;
      field.setText("\u00e9".repeat(200));
      assertEquals(127, field.getText().length());
      field.setText("a/b");
      dialog.getConfirmButton().performClick();
      assertEquals(this.activity.getString(R.string.dialog_input_invalid_hint), ShadowToast.getTextOfLatestToast());
      assertTrue(dialog.isShowing());
      field.setText(" b.txt ");
      dialog.getConfirmButton().performClick();
      assertEquals(List.of("b.txt"), names);
      assertFalse(dialog.isShowing());

      // The short text input keeps 20 bytes and drops a leading dot.
      TextInputDialog text = new TextInputDialog(this.activity);
      text.setCallback(names::add);
      text.show();
      EditText input = (EditText) text.helper.getInputView();
      input.setText("abcdefghijklmnopqrstuvwxyz");
      assertEquals("abcdefghijklmnopqrst", input.getText().toString());
      input.setText(".tag");
      text.getConfirmButton().performClick();
      assertEquals(List.of("b.txt", "tag"), names);
   }

   // Bookmarks: a folder gets a trailing '/', a second add of it is refused, and no more than 12
   // are kept; the dialog lists the saved ones.
   @Test
   public void bookmarksRefuseDuplicatesAndAThirteenth() {
      List<String> saved = new ArrayList<>();
      for (int i = 0; i < 10; i++) {
         saved.add("/b" + i + "/");
      }
      AppSettings.getInstance().setBookmarks(saved);
      try {
         BookmarkDialog dialog = new BookmarkDialog(this.activity, Map.of(), Map.of());
         assertTrue(dialog.addBookmark("/sdcard/x"));
         assertFalse(dialog.addBookmark("/sdcard/x/"));
         assertEquals(this.activity.getString(R.string.already_added_to_bookmark), ShadowToast.getTextOfLatestToast());
         assertTrue(dialog.addBookmark("/sdcard/y"));
         assertFalse(dialog.addBookmark("/sdcard/z"));
         assertEquals(this.activity.getString(R.string.bookmark_too_many), ShadowToast.getTextOfLatestToast());
         assertEquals("/sdcard/y/", AppSettings.getInstance().getBookmarks().get(11));
         dialog.adapter.refresh();
         assertEquals(12, dialog.adapter.getChildrenCount(1));
      } finally {
         AppSettings.getInstance().setBookmarks(new ArrayList<String>());
      }
   }
}
