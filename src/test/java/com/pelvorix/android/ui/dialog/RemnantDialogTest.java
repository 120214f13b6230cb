package com.pelvorix.android.ui.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.CheckBox;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.filetask.Task;
import app.filetask.ThumbnailLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

/** The leftover-files dialog deletes what a removed app left behind. */
@RunWith(RobolectricTestRunner.class)
public class RemnantDialogTest {
   @After
   public void forgetStatsSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   private static void settle(File gone) throws InterruptedException {
      ShadowLooper.idleMainLooper();
      for(int i = 0; i < 500 && (gone.exists() || !Task.isIdle()); i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
   }

   private static File file(File dir, String name) throws Exception {
      File file = new File(dir, name);
      file.getParentFile().mkdirs();
      file.createNewFile();
      return file;
   }

   // With the media kept, the archives, videos and music stay and the rest goes; a folder that
   // holds none of them goes whole.
   @Test
   public void deleteKeepsTheMediaWhenAsked() throws Exception {
      File left = new File(Environment.getExternalStorageDirectory(), "OldApp");
      File note = file(left, "notes.txt");
      File cache = new File(left, "cache");
      file(cache, "a.tmp");
      File movie = file(left, "media/clip.mp4");
      File song = file(left, "media/song.mp3");
      File log = file(left, "media/log.txt");
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      ArrayList<ThumbnailLoader.Entry> items = new ArrayList<ThumbnailLoader.Entry>();
      items.add(new ThumbnailLoader.Entry(left.getPath()));

      RemnantDialog remnants = new RemnantDialog(activity, "Old app", left.getPath(), items, null);
      ((CheckBox) remnants.rootView.findViewById(R.id.checkbox_select_all)).setChecked(true);
      remnants.dialog.getConfirmButton().performClick();
      settle(note);

      assertFalse(note.exists());
      assertFalse(cache.exists());
      assertFalse(log.exists());
      assertTrue(movie.exists() && song.exists());
      assertFalse(activity.isFinishing());
   }

   // Without that, the checked folder goes whole.
   @Test
   public void deleteRemovesTheCheckedFolders() throws Exception {
      File left = new File(Environment.getExternalStorageDirectory(), "OldApp");
      file(left, "media/clip.mp4");
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      ArrayList<ThumbnailLoader.Entry> items = new ArrayList<ThumbnailLoader.Entry>();
      items.add(new ThumbnailLoader.Entry(left.getPath()));

      new RemnantDialog(activity, null, left.getPath(), items, null);
      ((BaseDialog) ShadowDialog.getLatestDialog()).getConfirmButton().performClick();
      settle(left);

      assertFalse(left.exists());
   }
}
