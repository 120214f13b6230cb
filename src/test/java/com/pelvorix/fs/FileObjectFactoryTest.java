package com.pelvorix.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Lists a folder tree through the factory, as the explorer does, and applies the category filters.
 */
@RunWith(RobolectricTestRunner.class)
public class FileObjectFactoryTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   static File write(File file, int size) throws Exception {
      file.getParentFile().mkdirs();
      try(FileOutputStream out = new FileOutputStream(file)) {
         out.write(new byte[size]);
      }
      return file;
   }

   static List<String> names(List<FsEntry> entries) {
      List<String> names = new ArrayList<String>();
      for(FsEntry entry : entries) {
         names.add(entry.getName() + (entry.getType().isDirectory() ? "/" : ":" + entry.getSize()));
      }
      Collections.sort(names);
      return names;
   }

   @Test
   public void listsFolderTree() throws Exception {
      File root = tmp.newFolder("root");
      write(new File(root, "song.MP3"), 3);
      write(new File(root, ".nomedia"), 1);
      write(new File(root, "docs/b.txt"), 5);
      FileObjectFactory factory = FileObjectFactory.getInstance(RuntimeEnvironment.getApplication());

      // Dot files stay out while the setting hides hidden files.
      assertEquals("[docs/, song.MP3:3]", names(factory.listFiles(root.getPath(), true)).toString());
      assertEquals("[b.txt:5]", names(factory.listFiles(root.getPath() + "/docs")).toString());
      assertTrue(factory.isDirectory(root.getPath() + "/docs"));
      assertTrue(factory.delete(root.getPath() + "/docs"));
      assertFalse(factory.exists(root.getPath() + "/docs"));

      // apk:// lists the user's installed apps, this one among them.
      List<String> packages = new ArrayList<String>();
      for(FsEntry app : factory.listFiles("apk://")) {
         packages.add(((app.filetask.ApkFileItem) app).getPackageName());
      }
      assertTrue(packages.contains(RuntimeEnvironment.getApplication().getPackageName()));
      assertTrue(factory.listFiles("apk://system").isEmpty());
   }

   // The entries of one path, listed twice, are one key of a set.
   @Test
   public void entriesOfOnePathAreOneKey() throws Exception {
      File root = tmp.newFolder("root");
      write(new File(root, "a.txt"), 1);
      FileObjectFactory factory = FileObjectFactory.getInstance(RuntimeEnvironment.getApplication());
      Set<FsEntry> seen = new HashSet<FsEntry>(factory.listFiles(root.getPath()));
      assertTrue(seen.containsAll(factory.listFiles(root.getPath())));
   }

   // A plain file on the USB stick is a file, its folder a folder.
   @Test
   public void usbStickFileIsNoFolder() throws Exception {
      File stick = tmp.newFolder("STICK");
      write(new File(stick, "Docs/a.txt"), 2);
      System.setProperty("usb.volume", stick.getPath());
      try {
         FileObjectFactory factory = FileObjectFactory.getInstance(RuntimeEnvironment.getApplication());
         assertFalse(factory.isDirectory("usb://Docs/a.txt"));
         assertFalse(factory.getFileObject("usb://Docs/a.txt").getType().isDirectory());
         assertTrue(factory.isDirectory("usb://Docs"));
      } finally {
         System.clearProperty("usb.volume");
      }
   }

   // A rename into another folder of the USB stick moves the file there.
   @Test
   public void usbStickFileMovesByRename() throws Exception {
      File stick = tmp.newFolder("STICK");
      write(new File(stick, "a.txt"), 2);
      new File(stick, "Docs").mkdirs();
      System.setProperty("usb.volume", stick.getPath());
      try {
         FileObjectFactory factory = FileObjectFactory.getInstance(RuntimeEnvironment.getApplication());
         assertTrue(factory.rename(factory.getFileObject("usb://a.txt"), "usb://Docs/b.txt"));
         assertEquals("[b.txt:2]", names(factory.listFiles("usb://Docs")).toString());
         assertFalse(new File(stick, "a.txt").exists());
      } finally {
         System.clearProperty("usb.volume");
      }
   }

   @Test
   public void categoryFiltersMatchPathsAndAges() throws Exception {
      File root = tmp.newFolder("storage");
      File song = write(new File(root, "Music/a.Wav"), 1);
      File shot = write(new File(root, "Pictures/Screenshots/s.png"), 1);
      File old = write(new File(root, "Download/old.bin"), 1);
      old.setLastModified(System.currentTimeMillis() - 5 * 24 * 3600 * 1000L);

      FileObjectFactory factory = FileObjectFactory.getInstance();
      FsEntry songEntry = factory.getFileObject(song.getPath());
      FsEntry shotEntry = factory.getFileObject(shot.getPath());
      FsEntry oldEntry = factory.getFileObject(old.getPath());
      assertTrue(new CategoryFilter.AudioFilter().accept(songEntry));
      assertFalse(new CategoryFilter.AudioFilter().accept(shotEntry));
      assertTrue(new CategoryFilter.ScreenshotFilter().accept(shotEntry));
      assertTrue(new CategoryFilter.DownloadFilter().accept(oldEntry));
      assertFalse(new CategoryFilter.LastThreeDaysFilter().accept(oldEntry));
      assertTrue(new CategoryFilter.LastWeekFilter().accept(oldEntry));

      FilterChain chain = new FilterChain(new CategoryFilter.PicturesFilter());
      chain.add(new CategoryFilter.LastThreeDaysFilter());
      assertTrue(chain.accept(shotEntry));
      assertFalse(chain.accept(oldEntry));
   }
}
