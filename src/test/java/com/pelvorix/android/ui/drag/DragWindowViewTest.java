package com.pelvorix.android.ui.drag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DragWindowViewTest {
   // The main window's start reports events: the stats singletons keep this test's application.
   @After
   public void forgetStatsSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   // Files dragged onto another window's tile are copied into that window's folder.
   @Test
   public void filesDroppedOnAWindowAreCopiedThere() throws Exception {
      File root = Environment.getExternalStorageDirectory();
      File download = new File(root, "Download");
      download.mkdirs();
      File note = new File(root, "note.txt");
      FileWriter writer = new FileWriter(note);
      writer.write("dragged");
      writer.close();
      FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      explorer.openNewWindow(download.getPath());
      explorer.switchToWindow(0);

      DragWindowView tile = new DragWindowView(explorer);
      tile.setActivity(explorer);
      tile.setPosition(1);
      List<FsEntry> files = Collections.singletonList(FileObjectFactory.getInstance(explorer).getFileObject(note.getPath()));
      tile.onDragStart(null, 0, 0, 0, 0, null, files);

      File copy = new File(download, "note.txt");
      for (int i = 0; i < 200 && copy.length() != note.length(); i++) {
         Thread.sleep(50);
         shadowOf(Looper.getMainLooper()).idle();
      }
      assertEquals(note.length(), copy.length());
   }
}
