package com.pelvorix.android.pop.app.analysis;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import app.filetask.AnalysisRecord;

public class AnalysisCtrlTest {
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   // Each file counts for its kind, in sub-folders too; a file of 10 MB or more is also a large file.
   @Test
   public void filesCountByKindAndLargeOnes() throws Exception {
      new File(folder.getRoot(), "DCIM").mkdirs();
      new File(folder.getRoot(), "DCIM/a.jpg").createNewFile();
      new File(folder.getRoot(), "b.apk").createNewFile();
      try (RandomAccessFile movie = new RandomAccessFile(new File(folder.getRoot(), "c.mp4"), "rw")) {
         movie.setLength(AnalysisCtrl.LARGE_FILE_SIZE);
      }
      List<AnalysisRecord> records = new ArrayList<AnalysisRecord>();
      for (int type : new int[] {AnalysisCtrl.TYPE_IMAGE, AnalysisCtrl.TYPE_VIDEO, AnalysisCtrl.TYPE_APK, AnalysisCtrl.TYPE_LARGE}) {
         records.add(new AnalysisRecord(type, ""));
      }
      AnalysisCtrl.scan(folder.getRoot(), records);
      int[] counts = new int[records.size()];
      for (int i = 0; i < counts.length; i++) {
         counts[i] = records.get(i).count;
      }
      assertEquals("[1, 1, 1, 1]", java.util.Arrays.toString(counts));
      assertEquals(AnalysisCtrl.LARGE_FILE_SIZE, records.get(3).size);
   }
}
