package com.pelvorix.android.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MultiWindowActivityTest {
   @After
   public void forgetStatsSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   // The tab switch shows a tile a window; a tap on a tile switches the main window to it.
   @Test
   public void tileSwitchesToItsWindow() {
      File root = Environment.getExternalStorageDirectory();
      new File(root, "Download").mkdirs();
      FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      explorer.openNewWindow(new File(root, "Download").getPath());
      explorer.onTabSwitchClicked();
      Intent intent = Shadows.shadowOf(explorer).getNextStartedActivity();
      MultiWindowActivity windows = Robolectric.buildActivity(MultiWindowActivity.class, intent).setup().get();
      ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

      View first = windows.findViewById(R.id.multi_window_row1).findViewById(R.id.multi_window_cell1);
      View third = windows.findViewById(R.id.multi_window_row2).findViewById(R.id.multi_window_cell1);
      assertEquals(View.VISIBLE, first.getVisibility());
      assertEquals(View.GONE, third.getVisibility());
      first.findViewById(R.id.bookmark_image).performClick();
      ShadowLooper.idleMainLooper();

      assertEquals(0, explorer.getTabPageList().getCurrentIndex());
      assertTrue(windows.isFinishing());
   }
}
