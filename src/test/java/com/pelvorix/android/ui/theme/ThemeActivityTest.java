package com.pelvorix.android.ui.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;

import com.pelvorix.android.pop.AppConstants;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.unlock.LockPrefs;
import com.pelvorix.stubs.LoopbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {
   private static final String DARK = "com.pelvorix.android.pop.dark";

   // The theme manager is built with the application of the test that first asks for it.
   @Before
   @After
   public void forgetThemeManager() throws Exception {
      Field instance = ThemeManager.class.getDeclaredField("instance");
      instance.setAccessible(true);
      instance.set(null, null);
   }

   // The theme screen reports events: the stats singletons keep this test's application.
   @After
   public void forgetStatsSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   // An installed, unlocked theme chosen in the list and applied becomes the current theme.
   @Test
   public void chosenThemeIsApplied() {
      PackageInfo dark = new PackageInfo();
      dark.packageName = DARK;
      dark.versionCode = AppConstants.getVersionCode();
      dark.applicationInfo = new ApplicationInfo();
      dark.applicationInfo.packageName = DARK;
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(dark);
      LockPrefs.setUnlocked("lock_theme");

      ActivityController<ThemeActivity> controller = Robolectric.buildActivity(ThemeActivity.class).setup();
      ThemeActivity activity = controller.get();
      try {
         ListView list = (ListView) activity.findViewById(R.id.apk_list);
         assertEquals(4, list.getAdapter().getCount());
         list.getAdapter().getView(2, null, list).findViewById(R.id.theme_info).performClick();
         shadowOf(Looper.getMainLooper()).idle();

         Menu menu = new RoboMenu(activity);
         activity.onCreateOptionsMenu(menu);
         assertTrue(menu.findItem(1000).isEnabled());
         activity.onOptionsItemSelected(menu.findItem(1000));
         assertEquals(DARK, ThemeManager.getInstance().getCurrentPackage());
         assertTrue(activity.isFinishing());
      } finally {
         ThemeManager.getInstance().setCurrentTheme(activity.getPackageName());
         controller.destroy();
      }
   }

   // A theme that is not installed downloads from the theme host and goes to the installer.
   @Test
   public void missingThemeDownloadsAndInstalls() throws Exception {
      File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "host");
      File served = new File(root, "public/uploads/esfile/resources/1503383804.apk");
      served.getParentFile().mkdirs();
      FileOutputStream out = new FileOutputStream(served);
      out.write(new byte[] {'P', 'K', 3, 4});
      out.close();
      LoopbackServer server = new LoopbackServer(root);
      System.setProperty("theme.server", server.getBaseUrl());
      LockPrefs.setUnlocked("lock_summer_theme");
      ActivityController<ThemeActivity> controller = Robolectric.buildActivity(ThemeActivity.class).setup();
      try {
         ListView list = (ListView) controller.get().findViewById(R.id.apk_list);
         list.getAdapter().getView(3, null, list).findViewById(R.id.action_button).performClick();
         Intent install = null;
         for (int i = 0; i < 200 && install == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
         }
         assertEquals("application/vnd.android.package-archive", install.getType());
         assertTrue(server.getRequests().get(0).startsWith("GET /public/uploads/esfile/resources/1503383804.apk"));
      } finally {
         System.clearProperty("theme.server");
         server.stop();
         controller.destroy();
      }
   }
}
