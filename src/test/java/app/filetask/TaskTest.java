package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

   /** A task started in the background reports its progress, its statuses and then its result. */
   @Test
   public void asyncTaskReportsProgressAndResult() throws Exception {
      final List<Long> progress = new ArrayList<Long>();
      final List<Integer> statuses = new ArrayList<Integer>();
      final CountDownLatch finished = new CountDownLatch(1);
      Task task = new Task() {
         @Override
         public boolean canRun() {
            stats.total = 3;
            for (int i = 1; i <= 3; i++) {
               stats.done = i;
               dispatchInfo(stats);
            }
            setResult(1, "done");
            return true;
         }
      };
      task.addListener(new TaskListener() {
         public void onTaskUpdate(Task t, TaskListener.TaskInfo info) {
            progress.add(info.done);
         }
      });
      task.addStatusListener(new OperationListener() {
         public void onStatusChanged(Task t, int oldStatus, int newStatus) {
            statuses.add(newStatus);
         }
      });
      task.addCompletionListener(new CompletionListener() {
         public void onFinished(Task t, boolean success) {
            finished.countDown();
         }
      });
      task.start(true);

      assertTrue(finished.await(10, TimeUnit.SECONDS));
      assertEquals("[1, 2, 3]", progress.toString());
      assertEquals("[2, 4]", statuses.toString());
      assertEquals(4, task.getStatus());
      assertEquals(1, task.getResult().status);
      assertEquals("done", task.getResult().value);
   }
}
