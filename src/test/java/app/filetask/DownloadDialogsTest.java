package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.stubs.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogsTest {
   private LoopbackServer server;
   private Activity activity;

   @Before
   public void setUp() throws Exception {
      File root = Files.createTempDirectory("served").toFile();
      FileOutputStream out = new FileOutputStream(new File(root, "a.zip"));
      out.write(new byte[5000]);
      out.close();
      this.server = new LoopbackServer(root);
      this.activity = Robolectric.buildActivity(Activity.class).setup().get();
   }

   @After
   public void tearDown() {
      this.server.stop();
   }

   private static File await(File file, boolean idleMain) throws InterruptedException {
      for(int i = 0; i < 400 && !file.isFile(); i++) {
         Thread.sleep(50);
         if(idleMain) {
            ShadowLooper.idleMainLooper();
         }
      }
      return file;
   }

   // Add URL: the one button (no cloud drive here) downloads the link into the download folder
   // under the save name given.
   @Test
   public void addUrlDownloadsTheLinkUnderItsSaveName() throws Exception {
      AddUrlDialog dialog = new AddUrlDialog(this.activity, this.server.getBaseUrl() + "/a.zip");
      dialog.show();
      ((EditText) dialog.findViewById(R.id.edit_title)).setText("b.zip");
      dialog.findViewById(R.id.buttonNeutral).performClick();
      assertFalse(dialog.isShowing());
      File saved = await(new File(AppSettings.getInstance().getDownloadPath(), "b.zip"), false);
      assertEquals(5000, saved.length());
   }

   // An address of another scheme or a save name with a slash keeps the dialog open with a toast.
   @Test
   public void addUrlRejectsBadAddressesAndNames() {
      AddUrlDialog dialog = new AddUrlDialog(this.activity, "file:///sdcard/a.zip");
      dialog.show();
      dialog.findViewById(R.id.buttonNeutral).performClick();
      assertTrue(dialog.isShowing());
      assertEquals(this.activity.getString(R.string.url_tip_invalid_address), ShadowToast.getTextOfLatestToast());
      ((EditText) dialog.findViewById(R.id.edit)).setText("http://127.0.0.1/a.zip");
      ((EditText) dialog.findViewById(R.id.edit_title)).setText("a/b");
      dialog.findViewById(R.id.buttonNeutral).performClick();
      assertTrue(dialog.isShowing());
      assertEquals(this.activity.getString(R.string.invaild_save_name), ShadowToast.getTextOfLatestToast());
   }

   // The download dialog's button fetches the offered file with progress, then the dialog closes.
   @Test
   public void downloadDialogFetchesTheFileAndCloses() throws Exception {
      DownloadInfo info = new DownloadInfo("A", "An archive", this.server.getBaseUrl() + "/a.zip");
      DownloadDialog dialog = new DownloadDialog(this.activity, info);
      dialog.show();
      android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
      shown.findViewById(R.id.action).performClick();
      assertEquals(this.activity.getString(R.string.download_stop), ((android.widget.Button) shown.findViewById(R.id.action)).getText().toString());
      File saved = await(info.getTarget(), true);
      for(int i = 0; i < 400 && shown.isShowing(); i++) {
         Thread.sleep(50);
         ShadowLooper.idleMainLooper();
      }
      assertEquals(5000, saved.length());
      assertFalse(shown.isShowing());
   }

   // A link the server does not have ends the download with a toast; the dialog stays to try again.
   @Test
   public void downloadDialogReportsAFailedDownload() throws Exception {
      DownloadInfo info = new DownloadInfo("B", "Missing", this.server.getBaseUrl() + "/missing.zip");
      new DownloadDialog(this.activity, info).show();
      android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
      shown.findViewById(R.id.action).performClick();
      String failed = this.activity.getString(R.string.download_failed);
      for(int i = 0; i < 400 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
         Thread.sleep(50);
         ShadowLooper.idleMainLooper();
      }
      assertEquals(failed, ShadowToast.getTextOfLatestToast());
      assertTrue(shown.isShowing());
      assertEquals(android.view.View.GONE, shown.findViewById(R.id.progress_layout).getVisibility());
   }
}
