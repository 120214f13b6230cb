package com.pelvorix.android.pop.utils;

import android.app.Activity;
import android.widget.Toast;

import com.pelvorix.android.ui.view.ToastHelper;

/**
 * Messages for the user from any thread.
 */
public class AlertUtils {
   // Shows the message as a toast on the activity's main thread.
   public static void showMessage(final Activity activity, final int resId) {
      activity.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            ToastHelper.showMessageIdIn(activity, resId, Toast.LENGTH_SHORT);
         }
      });
   }
}
