package app.filetask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.FsEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PasteOperationTest {
   @After
   public void forgetStatsSingletons() throws Exception {
      SceneSchedulerTest.forgetStatsSingletons();
   }

   // An app copied from the app list and pasted into the folder shown lands there as its package
   // file, which then goes to the system installer.
   @Test
   public void pastedAppIsCopiedAndInstalled() throws Exception {
      FileUtils.setMountChanged(true);
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      File apk = new File(activity.getFilesDir(), "base.apk");
      Files.write(apk.toPath(), new byte[1234]);
      ApplicationInfo info = new ApplicationInfo();
      info.packageName = "org.example.notes";
      info.sourceDir = apk.getPath();
      PackageManager pm = activity.getPackageManager();
      AppInfo app = new AppInfo(pm, info);
      List<FsEntry> items = new ArrayList<FsEntry>();
      items.add(new ApkFileItem(app.getPath(), null, app.getName(), info).setInfo(app));

      activity.pasteItems(items);

      Intent install = null;
      for (int i = 0; i < 500 && (install = shadowOf(activity).getNextStartedActivity()) == null; i++) {
         Thread.sleep(10);
         ShadowLooper.idleMainLooper();
      }
      assertNotNull(install);
      assertEquals("application/vnd.android.package-archive", install.getType());
      File pasted = new File(Environment.getExternalStorageDirectory(), "org.example.notes_org.example.notes.apk");
      assertTrue(pasted.getPath(), pasted.length() == 1234);
   }
}
