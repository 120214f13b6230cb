package com.zenberix.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest {
   // The main window's start reports events: the stats singletons keep this test's application.
   @After
   public void forgetStatsSingletons() throws Exception {
      app.filetask.SceneSchedulerTest.forgetStatsSingletons();
   }

   private final StringBuilder heard = new StringBuilder();
   private final PermissionListener listener = new PermissionListener() {
      @Override
      public void onGranted() {
         heard.append("granted");
      }

      @Override
      public void onDenied() {
         heard.append("denied");
      }
   };

   // The proxy asks, the user goes to the overlay settings and allows it.
   @Test
   public void overlayRequestGoesThroughTheProxyAndSettings() {
      Application app = RuntimeEnvironment.getApplication();
      ShadowSettings.setCanDrawOverlays(false);
      PermissionRequest.RequestBuilder.create(app).addPermission(Manifest.permission.SYSTEM_ALERT_WINDOW).request(listener);

      Intent proxy = shadowOf(app).getNextStartedActivity();
      ActivityController<PermissionProxyActivity> controller = Robolectric.buildActivity(PermissionProxyActivity.class, proxy).setup();
      Activity activity = controller.get();
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      dialog.getWindow().findViewById(R.id.txt_grant).performClick();
      Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
      assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());

      ShadowSettings.setCanDrawOverlays(true);
      shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
      assertEquals("granted", heard.toString());
      assertTrue(activity.isFinishing());
   }

   // No screen handles the overlay settings: the proxy reports the current state and closes.
   @Test
   public void overlayRequestWithoutSettingsScreenIsAnswered() {
      Application app = RuntimeEnvironment.getApplication();
      ShadowSettings.setCanDrawOverlays(false);
      PermissionRequest.RequestBuilder.create(app).addPermission(Manifest.permission.SYSTEM_ALERT_WINDOW).request(listener);

      Activity activity = Robolectric.buildActivity(PermissionProxyActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
      shadowOf(app).checkActivities(true);
      ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.txt_grant).performClick();
      assertEquals("denied", heard.toString());
      assertTrue(activity.isFinishing());
   }

   // Special and runtime permissions go to different requesters and may not be mixed.
   @Test(expected = IllegalStateException.class)
   public void mixedPermissionKindsAreRefused() {
      PermissionRequest.RequestBuilder.create(RuntimeEnvironment.getApplication())
            .addPermission(Manifest.permission.SYSTEM_ALERT_WINDOW)
            .addPermission(Manifest.permission.CAMERA, 1);
   }
}
