/*
 * Drives the draw-over-other-apps permission. request reports true at once if the permission is
 * held; otherwise it shows a non-cancelable dialog with the configured message. Grant opens the
 * system overlay settings for this package, and the result returns through handleActivityResult.
 * Cancel reports the current state straight away. Each report reads canDrawOverlays again and then
 * resets the callback to EMPTY, so it fires only once. The message text is fixed when the dialog
 * is first built, so setMessage must come before the first request.
 */
package com.zenberix.runtime;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * This is an implementation of {@link PermissionHandler} and used
 * when we need to ask for {@link Settings#ACTION_MANAGE_OVERLAY_PERMISSION}.
 */
class OverlayPermissionHandler extends PermissionHandler {
    /**
     * Starts as EMPTY so calls before setCallback do nothing; dismiss sets it to null.
     */
    private PermissionCallback callback = PermissionCallback.EMPTY;
    private AlertDialog dialog;
    private Activity activity;
    private int messageResId;

    protected OverlayPermissionHandler(Activity activity) {
        this.activity = activity;
    }

    private void showDialog() {
        if (null == dialog) {
            final AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent);
            } else {
                builder = new AlertDialog.Builder(activity);
            }


            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_special_permission_ask_rarionale, null);
            ((TextView) view.findViewById(R.id.dialog_content)).setText(activity.getString(messageResId));

            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();

            dialog.getWindow().setContentView(view);

            view.findViewById(R.id.txt_grant).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onFinished is sent before the user leaves for settings.
                    callback.onFinished();
                    openOverlaySettings();
                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    onOverlayResult();
                }
            });
        } else {
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void openOverlaySettings() {
        // Below M nothing is opened, and onOverlayResult reports nothing either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Starting the settings screen may fail if no activity handles the intent; the failure
            // is logged and the current overlay state is reported.
            try {
                // Settings open only when overlays are not yet allowed.
                if (!Settings.canDrawOverlays(activity)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivityForResult(intent, requestCodeOverlay);
                }
            } catch (Exception e) {
                e.printStackTrace();
                onOverlayResult();
            }
        }
    }

    private void onOverlayResult() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(activity)) {
                callback.onResult(true);
            } else {
                callback.onResult(false);
            }
            callback = PermissionCallback.EMPTY;
        }
    }

    @Override
    public void request() {
        if (!PermissionUtils.hasOverlayPermission(activity)) {
            showDialog();
        } else {
            callback.onResult(true);
        }
    }

    @Override
    public void setMessage(int message) {
        // Zero falls back to the default overlay message.
        this.messageResId = message == 0 ? R.string.system_alter_permissions_msg : message;
    }

    @Override
    public void setCallback(PermissionCallback cb) {
        this.callback = cb;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == requestCodeOverlay) {
            onOverlayResult();
            return true;
        }
        return false;
    }

    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (callback != null) {
            callback = null;
        }
    }
}
