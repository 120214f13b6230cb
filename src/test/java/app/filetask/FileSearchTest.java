package app.filetask;

import static org.junit.Assert.assertEquals;

import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches a folder tree with the patterns the search dialog builds, and keeps the search history.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSearchTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   static void write(File file, int size, long age) throws Exception {
      file.getParentFile().mkdirs();
      try(FileOutputStream out = new FileOutputStream(file)) {
         out.write(new byte[size]);
      }
      file.setLastModified(System.currentTimeMillis() - age);
   }

   static List<String> names(List<FsEntry> entries) {
      List<String> names = new ArrayList<String>();
      for(FsEntry entry : entries) {
         names.add(entry.getName());
      }
      return names;
   }

   @Test
   public void searchesBySizeDateAndCategory() throws Exception {
      File root = tmp.newFolder("root");
      long day = 24 * 3600 * 1000L;
      write(new File(root, "big.jpg"), 200 * 1024, 0);
      write(new File(root, "sub/small.jpg"), 10, 0);
      write(new File(root, "sub/old.mp3"), 300 * 1024, 40 * day);
      write(new File(root, ".hidden/x.jpg"), 10, 0);
      FileObjectFactory factory = FileObjectFactory.getInstance();
      String path = "searchPath=" + root.getPath();

      assertEquals("[old.mp3, big.jpg]", names(factory.search(root.getPath(), path + "&&minSize=102400&&recursion=true&&sort=size")).toString());
      assertEquals("[big.jpg]", names(factory.search(root.getPath(), path + "&&minDate=" + (System.currentTimeMillis() - day))).toString());
      assertEquals("[small.jpg]", names(factory.search(root.getPath(), path + "&&maxSize=1024&&category=image&&recursion=true")).toString());
      // of several words, any one in the name
      assertEquals("[big.jpg, old.mp3]", names(factory.search(root.getPath(), path + "&&keyword=OLD  big&&recursion=true&&sort=date")).toString());
   }

   @Test
   public void historyKeepsNewestDistinctTerms() throws Exception {
      SearchRecordStore store = SearchRecordStore.getInstance(RuntimeEnvironment.getApplication());
      store.clearRecords();
      for(int i = 0; i < 22; i++) {
         store.saveRecord("term" + i);
         Thread.sleep(2);
      }
      store.saveRecord("term5");
      List<SearchRecord> recent = store.getRecentRecords();
      // Six newest terms and the empty entry closing the list; term5 moved to the top.
      assertEquals(7, recent.size());
      assertEquals("term5", recent.get(0).getContent());
      assertEquals("", recent.get(6).getContent());
      assertEquals(-1, store.queryRecordId("term0"));
      assertEquals(2, store.searchRecords("term1").size());
   }
}
