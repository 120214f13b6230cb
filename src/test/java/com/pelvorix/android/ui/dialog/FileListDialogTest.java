package com.pelvorix.android.ui.dialog;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.BaseDevicePage;
import com.pelvorix.fs.FileObjectFactory;

import app.filetask.FileTask;
import app.filetask.Task;
import app.filetask.TaskManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The files dialog of task:// rows clears the chosen tasks, and the list shows the rest. */
@RunWith(RobolectricTestRunner.class)
public class FileListDialogTest {
   // Other tests' tasks stay in the run's list: each side starts and leaves it empty.
   @Before
   @After
   public void forgetTasks() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
      java.lang.reflect.Field tasks = TaskManager.class.getDeclaredField("tasks");
      tasks.setAccessible(true);
      ((List<?>) tasks.get(TaskManager.getInstance())).clear();
   }

   @Test
   public void clearTasksDropsTheChosenRows() throws Exception {
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      FileTask kept = new FileTask(FileObjectFactory.getInstance(activity), "http://localhost:9/a.zip", "/sdcard/Download");
      kept.putField("title", "a.zip");
      FileTask cleared = new FileTask(FileObjectFactory.getInstance(activity), "http://localhost:9/b.zip", "/sdcard/Download");
      cleared.putField("title", "b.zip");
      activity.openPath("task://");
      BaseDevicePage page = activity.getCurrentPage();
      assertEquals(2, page.getDataSize());

      new FileListDialog(activity, List.of(page.getItem(1)), "task://").showDialog();
      BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
      assertEquals(activity.getString(R.string.action_cleartask), dialog.getConfirmButton().getText().toString());
      dialog.getConfirmButton().performClick();
      for (int i = 0; i < 250 && (TaskManager.getInstance().getTasks().size() != 1 || !Task.isIdle() || page.getDataSize() != 1); i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }

      assertEquals(List.of(kept), TaskManager.getInstance().getTasks());
      assertEquals(1, page.getDataSize());
      assertEquals("a.zip", page.getItem(0).getName());
   }
}
