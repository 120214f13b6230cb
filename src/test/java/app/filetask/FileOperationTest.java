package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;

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
 * Copies, moves and deletes a folder tree with the file tasks, and totals its size.
 */
@RunWith(RobolectricTestRunner.class)
public class FileOperationTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   static void write(File file, int size) throws Exception {
      file.getParentFile().mkdirs();
      try(FileOutputStream out = new FileOutputStream(file)) {
         out.write(new byte[size]);
      }
   }

   List<FsEntry> entries(String... paths) {
      List<FsEntry> list = new ArrayList<FsEntry>();
      for(String path : paths) {
         list.add(FileObjectFactory.getInstance().getFileObject(path));
      }
      return list;
   }

   @Test
   public void copiesAndMovesTree() throws Exception {
      File src = tmp.newFolder("src");
      write(new File(src, "a.txt"), 10);
      write(new File(src, "sub/b.txt"), 20);
      File dest = tmp.newFolder("dest");
      FileObjectFactory factory = FileObjectFactory.getInstance();

      FileOperation copy = new FileOperation(factory, entries(src.getPath()), factory.getFileObject(dest.getPath()));
      copy.start(false);
      assertEquals(4, copy.getStatus());
      assertEquals(20, new File(dest, "src/sub/b.txt").length());
      assertEquals(30, copy.stats.done);
      assertTrue(src.exists());

      FileOperation move = new FileOperation(factory, entries(new File(src, "a.txt").getPath()), factory.getFileObject(dest.getPath()));
      move.stats.deleteSource = true;
      move.start(false);
      assertEquals(10, new File(dest, "a.txt").length());
      assertFalse(new File(src, "a.txt").exists());

      FileOperationTask delete = new FileOperationTask(factory, entries(new File(dest, "src").getPath()), false);
      delete.start(false);
      assertEquals(4, delete.getStatus());
      assertFalse(new File(dest, "src").exists());
   }

   @Test
   public void nameCollisions() throws Exception {
      File dir = tmp.newFolder("dir");
      write(new File(dir, "a.txt"), 1);
      write(new File(dir, "a (1).txt"), 1);
      File other = tmp.newFolder("other");
      write(new File(other, "a.txt"), 7);
      FileObjectFactory factory = FileObjectFactory.getInstance();

      // A copy into its own folder takes the next free name.
      new FileOperation(factory, entries(new File(dir, "a.txt").getPath()), factory.getFileObject(dir.getPath())).start(false);
      assertTrue(new File(dir, "a (2).txt").exists());

      // Without a decision listener an existing name is kept unless overwrite is set.
      FileOperation keep = new FileOperation(factory, entries(new File(other, "a.txt").getPath()), factory.getFileObject(dir.getPath()));
      keep.start(false);
      assertEquals(1, new File(dir, "a.txt").length());
      keep.setOverwrite(true);
      keep.start(false);
      assertEquals(7, new File(dir, "a.txt").length());
   }

   @Test
   public void sizeScannerTotalsTree() throws Exception {
      File root = tmp.newFolder("root");
      write(new File(root, "x/1.bin"), 100);
      write(new File(root, "x/y/2.bin"), 50);
      write(new File(root, "3.bin"), 7);
      RecursiveSizeScanner scanner = new RecursiveSizeScanner(entries(root.getPath()), FileObjectFactory.getInstance(), true);
      scanner.start(false);
      assertEquals(4, scanner.getStatus());
      assertEquals(157, scanner.getTotals().size);
      assertEquals(3, scanner.getTotals().fileCount);
   }
}
