package com.pelvorix.android.ui.dialog;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.fs.impl.adb.AdbFile;
import com.pelvorix.fs.impl.adb.AdbPathUtils;
import com.pelvorix.fs.impl.local.LocalFileItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The package file's info dialog (install, market, view its contents). */
@RunWith(RobolectricTestRunner.class)
public class AppInfoDialogTest {
   @After
   public void forgetStatsSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   // The dialog names the package file; "view contents" opens it as an archive in the main window.
   private final FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
   private final File apk = new File(Environment.getExternalStorageDirectory(), "game.apk");

   private BaseDialog showDialog() throws Exception {
      this.apk.createNewFile();
      new AppInfoDialog(this.activity, new LocalFileItem(this.apk)).show();
      ShadowLooper.idleMainLooper();
      return (BaseDialog) ShadowDialog.getLatestDialog();
   }

   @Test
   public void viewContentsOpensThePackageAsAnArchive() throws Exception {
      BaseDialog dialog = showDialog();
      assertEquals("game.apk", ((TextView) dialog.findViewById(R.id.app_info_name)).getText().toString());

      View viewContents = dialog.findViewById(R.id.app_info_open_location);
      assertEquals(View.VISIBLE, viewContents.getVisibility());
      viewContents.performClick();
      ShadowLooper.idleMainLooper();
      assertEquals("archive://" + this.apk.getPath(), this.activity.getTabPageList().getCurrentWindow().getPath());
   }

   // A package whose contents can't be read has no name for the market: a message says so.
   @Test
   public void unreadablePackageHasNoMarketPage() throws Exception {
      BaseDialog dialog = showDialog();
      dialog.findViewById(R.id.buttonNeutral).performClick();
      ShadowLooper.idleMainLooper();
      assertEquals(this.activity.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
   }

   // An ADB file's info names its peer's host and port, not the connection's password.
   @Test
   public void adbFileInfoShowsTheHost() throws Exception {
      AdbPathUtils.Info info = new AdbPathUtils.Info();
      info.name = "game.apk";
      info.password = "secret";
      info.port = 5039;
      new AdbFileInfoDialog(this.activity, new AdbFile(info)).show();
      ShadowLooper.idleMainLooper();
      assertEquals("localhost(5039)", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.host)).getText().toString());
   }
}
