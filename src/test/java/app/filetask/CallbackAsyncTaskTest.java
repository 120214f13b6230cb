package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CallbackAsyncTaskTest {

   static List<String> run(CallbackAsyncTask<String, Void, String> task) throws Exception {
      final List<String> calls = new ArrayList<String>();
      task.setCallback(new CallbackAsyncTask.Callback<String>() {
         public void onCancel() {
            calls.add("end");
         }

         public void onError(Exception e) {
            calls.add("error " + e.getMessage());
         }

         public void onResult(String result) {
            calls.add(result);
         }
      });
      task.execute("world");
      task.get(10, TimeUnit.SECONDS);
      shadowOf(Looper.getMainLooper()).idle();
      return calls;
   }

   /** The background waits for a value set from another thread and hands it to the callback; a failure of the work reaches onError. */
   @Test
   public void deliversValueSetLaterOrError() throws Exception {
      assertEquals(Arrays.asList("end", "hello world"), run(new CallbackAsyncTask<String, Void, String>() {
         protected void doWork(final ResultHolder<String> holder, final String... names) {
            new Thread(new Runnable() {
               public void run() {
                  holder.setValue("hello " + names[0]);
               }
            }).start();
         }
      }));
      assertEquals(Arrays.asList("end", "error no disk"), run(new CallbackAsyncTask<String, Void, String>() {
         protected void doWork(ResultHolder<String> holder, String... names) {
            throw new IllegalStateException("no disk");
         }
      }));
   }

   /** Every thread waiting on a holder returns once its value is set. */
   @Test
   public void setValueWakesEveryWaiter() throws Exception {
      final ResultHolder<String> holder = new ResultHolder<String>();
      Thread[] waiters = new Thread[2];
      for (int i = 0; i < waiters.length; i++) {
         waiters[i] = new Thread(new Runnable() {
            public void run() {
               try {
                  holder.await();
               } catch (InterruptedException e) {
               }
            }
         });
         waiters[i].start();
      }
      for (Thread waiter : waiters) {
         while (waiter.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
         }
      }
      holder.setValue("done");
      for (Thread waiter : waiters) {
         waiter.join(2000);
         assertEquals(Thread.State.TERMINATED, waiter.getState());
      }
   }
}
