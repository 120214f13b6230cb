package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.fs.FileObjectFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskGridViewTest {
   @After
   public void forgetTasks() throws Exception {
      SceneSchedulerTest.forgetStatsSingletons();
      java.lang.reflect.Field tasks = TaskManager.class.getDeclaredField("tasks");
      tasks.setAccessible(true);
      ((List<?>) tasks.get(TaskManager.getInstance())).clear();
   }

   // task:// opens the download list in a window of its own: a waiting and a finished download
   // each get a row with their status.
   @Test
   public void downloadsShowInTaskPage() throws Exception {
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      File saved = new File(Environment.getExternalStorageDirectory(), "Download/b.zip");
      saved.getParentFile().mkdirs();
      saved.createNewFile();
      FileTask waiting = new FileTask(FileObjectFactory.getInstance(activity), "http://localhost:9/a.zip", saved.getParent());
      waiting.putField("title", "a.zip");
      FileTask finished = new FileTask(FileObjectFactory.getInstance(activity), "http://localhost:9/b.zip", saved.getParent());
      finished.putField("title", "b.zip");
      finished.putField("target", saved.getPath());
      finished.setStatus(4);

      activity.openPath("task://");
      assertTrue(activity.getCurrentPage() instanceof TaskGridView);
      TaskGridView page = (TaskGridView) activity.getCurrentPage();
      assertEquals(2, page.getDataSize());
      RecyclerView list = page.getRecyclerView();
      list.measure(0, 0);
      list.layout(0, 0, 320, 480);
      ShadowLooper.idleMainLooper();

      TaskItemView done = page.findCell(finished);
      assertEquals("b.zip", ((TextView) done.getView().findViewById(R.id.file_name)).getText().toString());
      assertEquals(activity.getString(R.string.title_completed), ((TextView) done.getView().findViewById(R.id.status_text)).getText().toString());
      TaskItemView pending = page.findCell(waiting);
      assertEquals(activity.getString(R.string.btn_pause), ((TextView) pending.getView().findViewById(R.id.status_text)).getText().toString());
   }
}
