package app.filetask;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Scans a folder tree into the file index, then follows a removed and a created file.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanManagerTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   static void write(File file) throws Exception {
      file.getParentFile().mkdirs();
      try(FileOutputStream out = new FileOutputStream(file)) {
         out.write(new byte[10]);
      }
   }

   static List<String> rows(String view) throws Exception {
      // The index is written on its own thread; this waits for what was queued before.
      TaskExecutor.getInstance().submit(new Runnable() {
         public void run() {
         }
      }).get();
      List<String> names = new ArrayList<String>();
      Cursor cursor = DatabaseHelper.getInstance().query(view, new String[] {"path", "name"}, null, null);
      while(cursor.moveToNext()) {
         names.add(new File(cursor.getString(0)).getName() + "/" + cursor.getString(1));
      }
      cursor.close();
      return names;
   }

   @Test
   public void indexFollowsScanAndEvents() throws Exception {
      File root = tmp.newFolder("storage");
      write(new File(root, "DCIM/a.jpg"));
      write(new File(root, "Music/b.mp3"));
      write(new File(root, "docs/c.txt"));
      write(new File(root, ".hidden/d.jpg"));
      new File(root, "empty").mkdir();

      ScanManager manager = ScanManager.getInstance();
      manager.init();
      manager.beginScan();
      ScannerFactory.getInstance().create(false).scan(root);
      manager.endScan();
      assertEquals("[DCIM/a.jpg]", rows("imageview").toString());
      assertEquals("[Music/b.mp3]", rows("audioview").toString());
      assertEquals("[docs/c.txt]", rows("textview").toString());

      File removed = new File(root, "DCIM/a.jpg");
      removed.delete();
      manager.handleFileEvent(3, 512, removed.getPath(), 2);
      File created = new File(root, "DCIM/e.png");
      write(created);
      manager.handleFileEvent(1, 256, created.getPath(), 2);
      manager.flush();
      assertEquals("[DCIM/e.png]", rows("imageview").toString());
   }
}
