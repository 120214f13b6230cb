package com.pelvorix.android.ui.topclassify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.view.FileExplorerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopClassifyManagerTest {
   // The main window's start reports events: the stats singletons keep this test's application.
   @After
   public void forgetStatsSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   // A known category is made once; its cells fill a row of four, and a cell opens its page.
   @Test
   public void categoryCellsOpenTheirPages() {
      FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      TopClassifyManager manager = new TopClassifyManager(explorer);
      assertNull(manager.getCategory("apps://"));
      ClassifyCategory books = manager.getCategory("book://");
      assertSame(books, manager.getCategory("book://"));

      List<View> rows = books.getRowLayouts();
      assertEquals(1, rows.size());
      LinearLayout row = (LinearLayout) rows.get(0);
      assertEquals(4, row.getChildCount());
      row.getChildAt(1).performClick();
      assertEquals("doc://", explorer.getCurrentPath());
   }
}
