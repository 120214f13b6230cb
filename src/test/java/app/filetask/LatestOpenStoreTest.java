package app.filetask;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import com.pelvorix.android.util.FileTypeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LatestOpenStoreTest {

   static long record(String path) throws Exception {
      // Each open gets its own time; the store writes on the index's thread.
      long before = System.currentTimeMillis();
      while (System.currentTimeMillis() == before) {
         Thread.yield();
      }
      LatestOpenStore.getInstance().recordOpen(path);
      TaskExecutor.getInstance().submit(new Runnable() {
         public void run() {
         }
      }).get();
      return System.currentTimeMillis();
   }

   static List<String> paths(int category, Long start, Long end) {
      List<String> paths = new ArrayList<String>();
      for (Pair<String, Long> record : LatestOpenStore.getInstance().queryOpenRecords(category, new Long[] {start, end})) {
         paths.add(record.first);
      }
      return paths;
   }

   /** Opened files are kept by kind, newest first, in the range (start, end]; a name of no known kind is not kept. */
   @Test
   public void keepsOpensByKindNewestFirst() throws Exception {
      long afterA = record("/sdcard/Music/a.mp3");
      long afterB = record("/sdcard//Music/b.MP3");
      record("/sdcard/notes");
      record("/sdcard/c.jpg");
      assertEquals(List.of("/sdcard/Music/b.MP3", "/sdcard/Music/a.mp3"), paths(FileTypeUtils.AUDIO, null, null));
      assertEquals(List.of("/sdcard/Music/b.MP3"), paths(FileTypeUtils.AUDIO, afterA, afterB));
      assertEquals(List.of(), paths(100, null, null));
      assertEquals(List.of("/sdcard/c.jpg"), paths(FileTypeUtils.IMAGE, null, null));
   }
}
