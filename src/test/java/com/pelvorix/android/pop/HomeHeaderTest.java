package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.AnalysisView;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.util.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The home list's header (storage cards, analysis card) and the new-files card's Hide. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class HomeHeaderTest {
   @After
   public void forgetStatsSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
      AnalysisCtrl.getInstance().reset();
      AnalysisCtrl.getInstance().setView(null);
   }

   // The header shows each storage's use; a tap on a storage's card opens it.
   @Test
   public void headerShowsStoragesAndOpensOne() throws Exception {
      // 1000 blocks of 4 KiB, 400 free: 2.34 MB used of 3.91 MB
      ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
      // this test's storage, not an earlier one's
      FileUtils.setMountChanged(true);
      FileExplorerActivity activity = (FileExplorerActivity) LauncherTest.launch();
      for(int i = 0; i < 500 && !texts(activity).contains("3.91 MB"); i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
      List<String> texts = texts(activity);
      assertTrue(texts.toString(), texts.contains("2.34 MB") && texts.contains("3.91 MB"));
      assertTrue(texts.toString(), texts.contains(activity.getString(R.string.analysis_action_now)));

      ViewGroup cards = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.top_row)).getChildAt(0);
      cards.getChildAt(1).performClick();
      ShadowLooper.idleMainLooper();
      assertEquals(new File(FileUtils.getStoragePaths().get(1)), new File(activity.getCurrentPath()));
   }

   // The analysis card's "Analyze" opens the analysis of the storage, which counts what it holds.
   @Test
   public void analysisCardAnalyzesTheStorage() throws Exception {
      new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
      new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg").createNewFile();
      FileExplorerActivity activity = (FileExplorerActivity) LauncherTest.launch();
      activity.findViewById(R.id.analysis_card_action).performClick();
      assertTrue(activity.getCurrentPage() instanceof AnalysisView);
      for(int i = 0; i < 500 && !AnalysisCtrl.getInstance().isFinished(); i++) {
         Thread.sleep(10);
         ShadowLooper.idleMainLooper();
      }
      assertEquals(StorageConfig.getDefaultStoragePath(), AnalysisCtrl.getInstance().getCurrentPath());
      assertEquals(1, AnalysisCtrl.getInstance().getResultCards().get(0).count);
   }

   // The analysis's Documents card counts text files as well as office files, as the Documents page lists both.
   @Test
   public void analysisCountsTextFilesAsDocuments() throws Exception {
      new File(Environment.getExternalStorageDirectory(), "Documents").mkdirs();
      new File(Environment.getExternalStorageDirectory(), "Documents/notes.txt").createNewFile();
      new File(Environment.getExternalStorageDirectory(), "Documents/report.pdf").createNewFile();
      FileExplorerActivity activity = (FileExplorerActivity) LauncherTest.launch();
      activity.findViewById(R.id.analysis_card_action).performClick();
      for(int i = 0; i < 500 && !AnalysisCtrl.getInstance().isFinished(); i++) {
         Thread.sleep(10);
         ShadowLooper.idleMainLooper();
      }
      assertEquals(activity.getString(R.string.analysis_category_document), AnalysisCtrl.getInstance().getResultCards().get(3).title);
      assertEquals(2, AnalysisCtrl.getInstance().getResultCards().get(3).count);
   }

   // "Hide" on the new-files card asks, then hides the card's body; the button then offers "Show".
   @Test
   public void hideHidesNewFilesCard() throws Exception {
      FileExplorerActivity activity = (FileExplorerActivity) LauncherTest.launch();
      TextView toggle = (TextView) activity.findViewById(R.id.log_card_toggle);
      toggle.performClick();
      BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
      assertTrue(texts(dialog.getWindow().getDecorView()).contains(activity.getString(R.string.home_log_hide_message)));
      assertEquals(activity.getString(R.string.log_card_hide), dialog.getConfirmButton().getText().toString());
      dialog.getConfirmButton().performClick();
      ShadowLooper.idleMainLooper();

      assertEquals(View.GONE, activity.findViewById(R.id.log_card_body).getVisibility());
      assertEquals(activity.getString(R.string.log_card_show), toggle.getText().toString());
   }

   private static List<String> texts(FileExplorerActivity activity) {
      return texts(activity.getWindow().getDecorView());
   }

   private static List<String> texts(View view) {
      List<String> texts = new ArrayList<>();
      LauncherTest.collectTexts(view, texts);
      return texts;
   }
}
