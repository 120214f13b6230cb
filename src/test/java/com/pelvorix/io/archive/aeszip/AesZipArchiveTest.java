package com.pelvorix.io.archive.aeszip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.impl.compress.CompressEntryFile;
import com.pelvorix.fs.impl.compress.CompressFile;
import com.pelvorix.fs.impl.compress.CompressFileSystemException;
import com.pelvorix.fs.impl.compress.CompressFileUtils;

import app.filetask.ArchiveJob;
import app.filetask.ExtractOperation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Writes zip, gzip and password zips of a folder tree, then browses and extracts them.
 */
@RunWith(RobolectricTestRunner.class)
public class AesZipArchiveTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   File tree() throws Exception {
      File dir = tmp.newFolder("docs");
      try(FileOutputStream out = new FileOutputStream(new File(dir, "a.txt"))) {
         out.write("hello archive".getBytes("UTF-8"));
      }
      new File(dir, "sub").mkdir();
      byte[] big = new byte[100000];
      for(int i = 0; i < big.length; i++) {
         big[i] = (byte) (i % 7);
      }
      Files.write(new File(dir, "sub/b.bin").toPath(), big);
      return dir;
   }

   List<FsEntry> entries(File... files) {
      List<FsEntry> list = new ArrayList<FsEntry>();
      for(File file : files) {
         list.add(FileObjectFactory.getInstance().getFileObject(file.getPath()));
      }
      return list;
   }

   @Test
   public void plainZipAndGzipRoundTrip() throws Exception {
      File dir = tree();
      File zip = new File(tmp.getRoot(), "out/plain.zip");
      new ArchiveJob(zip.getPath(), null, null).compress(Arrays.asList(dir.getPath()));
      File gz = new File(tmp.getRoot(), "a.txt.gz");
      new ArchiveJob(gz.getPath(), null, null).compress(Arrays.asList(new File(dir, "a.txt").getPath()));
      assertTrue(zip.exists() && gz.exists() && !new File(zip.getPath() + ".tmp").exists());

      ExtractOperation extract = new ExtractOperation(entries(zip, gz));
      extract.start(false);
      assertEquals(4, extract.getStatus());
      assertEquals(100000, new File(tmp.getRoot(), "out/plain/docs/sub/b.bin").length());
      assertEquals("hello archive", new String(Files.readAllBytes(new File(tmp.getRoot(), "a.txt").toPath()), "UTF-8"));
   }

   @Test
   public void passwordZipBrowsesAndExtracts() throws Exception {
      File dir = tree();
      File zip = new File(tmp.getRoot(), "secret.zip");
      new AesZipWriter(zip.getPath(), null, "pw").compress(Arrays.asList(dir.getPath()));

      AesZipArchive archive = new AesZipArchive(zip.getPath(), zip.getPath());
      archive.load();
      CompressEntryFile root = new CompressEntryFile(new CompressFile(archive.getRootFile()), archive, zip.getPath());
      root.setDisplayName("pw");
      List<FsEntry> top = FileObjectFactory.getInstance().listFiles(root, true, null);
      assertEquals(1, top.size());
      CompressEntryFile docs = (CompressEntryFile) top.get(0);
      CompressEntryFile text = null;
      for(FsEntry entry : CompressFileUtils.listFiles(docs)) {
         if(entry.getName().startsWith("a.txt")) {
            text = (CompressEntryFile) entry;
         }
      }
      try(InputStream in = CompressFileUtils.openInputStream(text)) {
         byte[] data = new byte[64];
         assertEquals("hello archive", new String(data, 0, in.read(data), "UTF-8"));
      }
      archive.close();

      ExtractOperation extract = new ExtractOperation(entries(zip));
      extract.setDecisionListener((task, decision) -> {
         ((app.filetask.DecisionListener.MessageDecision) decision).message = "pw";
         decision.answered = true;
      });
      extract.start(false);
      assertEquals(4, extract.getStatus());
      assertArrayEquals(Files.readAllBytes(new File(dir, "sub/b.bin").toPath()),
            Files.readAllBytes(new File(tmp.getRoot(), "secret/docs/sub/b.bin").toPath()));
   }

   @Test
   public void wrongPasswordAndChangedDataAreRefused() throws Exception {
      File dir = tree();
      File zip = new File(tmp.getRoot(), "secret.zip");
      new AesZipWriter(zip.getPath(), null, "pw").compress(Arrays.asList(new File(dir, "a.txt").getPath()));

      AesZipEngine engine = new AesZipEngine(zip, null, false, null);
      engine.setPassword("wrong");
      try {
         engine.openInputStream("/a.txt", null);
         fail();
      } catch(Exception e) {
         assertTrue(e.getMessage().contains("WRONG PASSWORD"));
      }
      long offset = engine.entries().next().getOffset();
      engine.close();

      // A byte of the stored text, past the 5-byte block header of the uncompressed deflate data.
      try(RandomAccessFile file = new RandomAccessFile(zip, "rw")) {
         file.seek(offset + 6);
         int b = file.read();
         file.seek(offset + 6);
         file.write(b ^ 1);
      }
      engine = new AesZipEngine(zip, null, false, null);
      engine.setPassword("pw");
      try(InputStream in = engine.openInputStream("/a.txt", null)) {
         while(in.read() >= 0) {
         }
         fail();
      } catch(Exception e) {
         assertTrue(e.getMessage().contains("authentication"));
      }
      engine.close();
   }
}
