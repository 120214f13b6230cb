package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.view.LogPageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
   // The settings object and the config slots outlive the test's application.
   @Before
   @After
   public void forget() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
      new app.filetask.RateScene("exit_logger").reset();
      app.filetask.TaskConfigStore.getInstance().config = null;
   }

   // Home's log card opens the file log; leaving it (back) counts the exit, and at the threshold the rate prompt shows, once.
   @Test
   public void ratePromptShowsOnceAfterThePageExits() throws Exception {
      FileExplorerActivity main = (FileExplorerActivity) LauncherTest.launch();
      openLog(main);
      assertTrue(main.getCurrentPage() instanceof LogPageView);
      main.onBackPressed();
      ShadowLooper.idleMainLooper();
      Dialog prompt = ShadowDialog.getLatestDialog();
      assertTrue(prompt.isShowing());
      assertEquals(main.getString(R.string.rate_prompt_title), ((android.widget.TextView) prompt.findViewById(R.id.title_container)).getText().toString());
      ((BaseDialog) prompt).getConfirmButton().performClick();
      assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

      openLog(main);
      main.onBackPressed();
      ShadowLooper.idleMainLooper();
      assertSame(prompt, ShadowDialog.getLatestDialog());
   }

   // Scrolls the home list down to its log card and taps it.
   private static void openLog(FileExplorerActivity main) {
      android.support.v7.widget.RecyclerView home = main.getCurrentPage().recyclerView;
      home.scrollToPosition(2);
      home.measure(0, 0);
      home.layout(0, 0, 480, 800);
      main.findViewById(R.id.log_card_body).performClick();
      ShadowLooper.idleMainLooper();
   }
}
