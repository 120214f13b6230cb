package com.pelvorix.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.stubs.LoopbackServer;

import app.filetask.Task;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;

/** The update check asks the update server; a newer version is downloaded and offered. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();
   private LoopbackServer server;
   private FileExplorerActivity activity;

   @Before
   public void setUp() throws Exception {
      server = new LoopbackServer(folder.getRoot());
      write("app.apk", "apk");
      activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
   }

   @After
   public void tearDown() throws Exception {
      server.stop();
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   private void write(String name, String text) throws Exception {
      FileWriter out = new FileWriter(new File(folder.getRoot(), name));
      out.write(text);
      out.close();
   }

   // Opens the check against the file of the server and waits for its answer.
   private BaseDialog check(String file, int answer) throws Exception {
      new UpdateDialog(activity, 1, server.getBaseUrl() + "/" + file).show();
      BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
      TextView message = (TextView) dialog.findViewById(R.id.message);
      for(int i = 0; i < 500 && !activity.getString(answer).equals(message.getText().toString()); i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
      assertEquals(activity.getString(answer), message.getText().toString());
      return dialog;
   }

   // A newer version: Update downloads its package (no market app here) and opens it.
   @Test
   public void newerVersionIsDownloadedAndOpened() throws Exception {
      write("update.json", "{\"version\":\"99\",\"market\":\"market://details?id=x\",\"urls\":[{\"url\":\""
            + server.getBaseUrl() + "/app.apk\"}]}");
      BaseDialog dialog = check("update.json", R.string.message_update_available);
      assertEquals(activity.getString(R.string.title_update), dialog.getConfirmButton().getText().toString());

      dialog.getConfirmButton().performClick();
      File saved = new File(Environment.getExternalStorageDirectory(), "Download/app.apk");
      Intent open = null;
      for(int i = 0; i < 500 && open == null; i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
         open = shadowOf(activity).getNextStartedActivity();
      }
      assertTrue(saved.isFile());
      assertTrue(open.getData().getPath().endsWith(saved.getPath()));
      for(int i = 0; i < 500 && !Task.isIdle(); i++) {
         Thread.sleep(20);
      }
   }

   // Not newer: the latest; an answer the server can't give: the check failed.
   @Test
   public void latestAndFailedChecks() throws Exception {
      write("same.json", "{\"version\":\"0\",\"market\":\"m\",\"urls\":[{\"url\":\"u\"}]}");
      check("same.json", R.string.message_already_latest_version);
      check("missing.json", R.string.message_check_update_error);
   }
}
