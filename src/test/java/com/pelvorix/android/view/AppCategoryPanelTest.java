package com.pelvorix.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** The app manager's page (app://), its list named by its category. */
@RunWith(RobolectricTestRunner.class)
public class AppCategoryPanelTest {
   @After
   public void forgetStatsSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   // The user's apps open on the app manager's page, which names the list and lists the apps.
   @Test
   public void userAppsOpenOnTheAppManagersPage() throws Exception {
      PackageInfo camera = new PackageInfo();
      camera.packageName = "com.example.camera";
      camera.applicationInfo = new ApplicationInfo();
      camera.applicationInfo.packageName = camera.packageName;
      camera.applicationInfo.sourceDir = "/data/app/com.example.camera/base.apk";
      shadowOf(Robolectric.buildActivity(android.app.Activity.class).get().getPackageManager()).installPackage(camera);
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().get();
      activity.openPath("app://user");
      BaseDevicePage page = activity.getCurrentPage();
      assertTrue(page instanceof AppCategoryPanel);
      for (int i = 0; i < 250 && page.isRefreshing(); i++) {
         Thread.sleep(20);
         ShadowLooper.idleMainLooper();
      }
      assertEquals(activity.getString(R.string.app_category_user), ((TextView) page.getRootView().findViewById(R.id.ls_title_label)).getText().toString());
      boolean listed = false;
      for (int i = 0; i < page.getDataSize(); i++) {
         listed |= page.getItem(i).getPath().contains("com.example.camera");
      }
      assertTrue(listed);
   }

   // The list menu's System apps hides the space usage; back goes up to the user apps, named and
   // with their space usage again.
   @Test
   public void systemAppsHideTheSpaceUsageAndBackShowsTheUserApps() throws Exception {
      FileExplorerActivity activity = Robolectric.buildActivity(FileExplorerActivity.class).setup().visible().get();
      activity.openPath("app://user");
      BaseDevicePage page = activity.getCurrentPage();
      page.getRootView().findViewById(R.id.ll_ls_title_buttons).performClick();
      ListView categories = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.category_list_view);
      categories.performItemClick(null, 1, 1);
      ShadowLooper.idleMainLooper();
      assertEquals("app://system", page.getPath());
      View spaceUsage = page.getRootView().findViewById(R.id.space_usage_bottom_panel);
      assertEquals(View.GONE, spaceUsage.getVisibility());

      activity.onBackPressed();
      ShadowLooper.idleMainLooper();
      assertEquals("app://", page.getPath());
      assertEquals(activity.getString(R.string.app_category_user), ((TextView) page.getRootView().findViewById(R.id.ls_title_label)).getText().toString());
      assertEquals(View.VISIBLE, spaceUsage.getVisibility());
   }
}
