package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.io.archive.aeszip.AesZipWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Renames a selection, stopping at a name that is taken, and decrypts a locked file.
 */
@RunWith(RobolectricTestRunner.class)
public class RenameDecryptTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   FsEntry entry(File file, String newName) {
      FsEntry entry = FileObjectFactory.getInstance().getFileObject(file.getPath());
      entry.putExtra("item_rename_new_name", newName);
      return entry;
   }

   @Test
   public void renameStopsAtTakenName() throws Exception {
      File dir = tmp.newFolder("dir");
      File a = new File(dir, "a.txt");
      File b = new File(dir, "b.txt");
      File c = new File(dir, "c.txt");
      for(File f : new File[] {a, b, c}) {
         Files.write(f.toPath(), f.getName().getBytes());
      }
      RenameOperation rename = new RenameOperation(null, new ArrayList<FsEntry>(Arrays.asList(entry(a, "x.txt"),
            entry(c, "b.txt"), entry(b, "y.txt"))), dir.getPath());
      rename.start(false);

      assertEquals(5, rename.getStatus());
      assertEquals("a.txt", new String(Files.readAllBytes(new File(dir, "x.txt").toPath())));
      assertTrue(c.exists() && b.exists());
      assertFalse(new File(dir, "y.txt").exists());
   }

   @Test
   public void decryptsLockedFileWithItsPassword() throws Exception {
      File dir = tmp.newFolder("locked");
      File plain = new File(tmp.getRoot(), "note.txt");
      Files.write(plain.toPath(), "secret note".getBytes("UTF-8"));
      new AesZipWriter(new File(dir, "note.txt.eslock").getPath(), null, "pw").compress(Arrays.asList(plain.getPath()));

      List<FsEntry> selected = new ArrayList<FsEntry>();
      selected.add(FileObjectFactory.getInstance().getFileObject(dir.getPath()));
      DecryptTask wrong = new DecryptTask(null, selected);
      wrong.setDecisionListener((task, decision) -> {
         ((DecisionListener.MessageDecision) decision).message = "nope";
         decision.answered = true;
      });
      wrong.start(false);
      assertEquals(5, wrong.getStatus());
      assertFalse(new File(dir, "note.txt").exists());

      DecryptTask task = new DecryptTask(null, selected);
      task.setDecisionListener((t, decision) -> {
         ((DecisionListener.MessageDecision) decision).message = "pw";
         ((DecisionListener.MessageDecision) decision).confirmed = true;
         decision.answered = true;
      });
      task.start(false);
      assertEquals(4, task.getStatus());
      assertEquals("secret note", new String(Files.readAllBytes(new File(dir, "note.txt").toPath()), "UTF-8"));
      assertFalse(new File(dir, "note.txt.eslock").exists());
   }
}
