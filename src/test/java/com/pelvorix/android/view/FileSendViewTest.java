package com.pelvorix.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.filetransfer.FileTransferReceiveActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferSendActivity;
import com.pelvorix.android.pop.app.filetransfer.TransferFileSelectActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.filetask.FileHistoryManager;
import app.filetask.HistoryRecord;

/** The LAN transfer page (filesend://) lists the transfer history and starts the transfer screens. */
@RunWith(RobolectricTestRunner.class)
public class FileSendViewTest {

   @After
   public void reset() throws Exception {
      FileHistoryManager.getInstance().release();
      FileSendView.savedWifiConfig = null;
      AppState.getInstance().putBoolean("has_transfer_history", false);
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   private static File newFile(String name) throws Exception {
      File file = new File(Environment.getExternalStorageDirectory(), name);
      file.getParentFile().mkdirs();
      file.createNewFile();
      return file;
   }

   private static RecyclerView waitForList(FileSendView page, int id, int count) throws Exception {
      RecyclerView list = (RecyclerView) page.getRootView().findViewById(id);
      for (int i = 0; i < 250 && (list.getAdapter() == null || list.getAdapter().getItemCount() != count); i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
      list.measure(0, 0);
      list.layout(0, 0, 480, 2000);
      return list;
   }

   @Test
   public void pageListsTheHistoryAndStartsTheTransferScreens() throws Exception {
      File photo = newFile("photo.jpg");
      FileHistoryManager.getInstance().addRecord(photo.getPath(), "Phone A", FileHistoryManager.RECEIVED);
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      activity.openPath("filesend://");
      FileSendView page = (FileSendView) activity.getCurrentPage();

      // the kinds' row, the day's header of Phone A, its file (the first day is open)
      RecyclerView list = waitForList(page, R.id.list_recents, 3);
      assertEquals(3, list.getAdapter().getItemCount());
      assertTrue(((TextView) list.findViewHolderForAdapterPosition(2).itemView).getText().toString().startsWith("photo.jpg\n"));
      // the first visit shows the guide to sending
      assertEquals(FileTransferSendActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

      page.getRootView().findViewById(R.id.start_receive).performClick();
      assertEquals(FileTransferReceiveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
      page.getRootView().findViewById(R.id.start_send).performClick();
      assertEquals(TransferFileSelectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

      // the kinds' row opens the pictures that came
      ((android.view.ViewGroup) list.findViewHolderForAdapterPosition(0).itemView).getChildAt(1).performClick();
      assertEquals("filesend://2", page.getPath());
      assertEquals(1, waitForList(page, R.id.category_list, 1).getAdapter().getItemCount());

      // rows the history inserts or moves show below the kinds' row
      final StringBuilder seen = new StringBuilder();
      list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
         @Override
         public void onItemRangeInserted(int start, int count) {
            seen.append("+").append(start).append(",").append(count).append(" ");
         }

         @Override
         public void onItemRangeMoved(int from, int to, int count) {
            seen.append(from).append(">").append(to);
         }
      });
      java.lang.reflect.Field inner = FileSendView.class.getDeclaredField("sectionAdapter");
      inner.setAccessible(true);
      ((RecyclerView.Adapter<?>) inner.get(page)).notifyItemRangeInserted(2, 3);
      ((RecyclerView.Adapter<?>) inner.get(page)).notifyItemMoved(1, 0);
      assertEquals("+3,3 2>1", seen.toString());
   }

   @Test
   public void historyGroupsByDayAndDeviceNewestFirstAndCountsNewFilesByKind() throws Exception {
      FileHistoryManager history = FileHistoryManager.getInstance();
      long before = System.currentTimeMillis() - 1;
      history.addRecord(newFile("a.apk").getPath(), "Phone A", FileHistoryManager.RECEIVED);
      history.addRecord(newFile("b.mp3").getPath(), "Phone B", FileHistoryManager.SENT);
      history.addRecord(newFile("c.mp3").getPath(), "Phone A", FileHistoryManager.RECEIVED);

      String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(history.getRecordsByCategory(1).get(0).time));
      Map<String, List<HistoryRecord>> groups = history.getGroupedRecords();
      assertEquals("[" + today + "_Phone A, " + today + "_Phone B]", groups.keySet().toString());
      assertEquals(new File(Environment.getExternalStorageDirectory(), "c.mp3").getPath(), groups.get(today + "_Phone A").get(0).path);
      assertEquals(2, groups.get(today + "_Phone A").size());

      Map<Integer, Long> since = new HashMap<Integer, Long>();
      since.put(1, before);
      since.put(3, before);
      since.put(4, before);
      since.put(2, System.currentTimeMillis() + 1000);
      Map<Integer, Integer> counts = history.countNewFiles(since);
      assertEquals(Integer.valueOf(1), counts.get(1));
      assertEquals(Integer.valueOf(2), counts.get(3));
      assertEquals(Integer.valueOf(0), counts.get(4));
      assertEquals(Integer.valueOf(0), counts.get(2));
   }
}
