package com.pelvorix.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PermissionInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** The permission list and the other app dialogs. */
@RunWith(RobolectricTestRunner.class)
public class AppDialogsTest {
   private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

   // Without the permission manager the list shows the labels of what the package asks for.
   @Test
   public void permissionListShowsTheRequestedPermissionsLabels() {
      PermissionInfo internet = new PermissionInfo();
      internet.name = "android.permission.INTERNET";
      internet.nonLocalizedLabel = "full network access";
      shadowOf(this.activity.getPackageManager()).addPermissionInfo(internet);
      new PermissionDialog(this.activity, this.activity.getPackageName(), false, false).show();
      ShadowLooper.idleMainLooper();
      BaseDialog dialog = (BaseDialog) ShadowDialog.getLatestDialog();
      assertEquals(this.activity.getString(R.string.perm_manager_permission_disabled), dialog.getTitle());
      ListView list = (ListView) dialog.mContentView;
      boolean found = false;
      for (int i = 0; i < list.getAdapter().getCount(); i++) {
         TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.listitem_name);
         found |= "full network access".contentEquals(name.getText());
      }
      assertTrue(found);
   }
}
