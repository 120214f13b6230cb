/*
 * Handles the WRITE_SETTINGS special permission. request reports true at once when
 * PermissionChecker.isGranted says the permission is held; otherwise it shows a rationale dialog.
 * Grant opens the system write-settings screen for this package with requestCodeWriteSettings.
 * That result arrives through handleActivityResult, which, like Cancel, reads
 * Settings.System.canWrite and reports that state. The callback is replaced with EMPTY after each
 * report, and dismiss drops both the dialog and the callback.
 */
package com.zenberix.runtime;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

class WriteSettingsPermissionRequest extends PermissionHandler {
    private Activity activity;
    /**
     * Starts as EMPTY, so a handler used without setCallback still has a target.
     */
    private PermissionCallback callback = PermissionCallback.EMPTY;
    private AlertDialog dialog;
    /**
     * Zero until setMessage runs. The dialog text is looked up from it, so setMessage must come
     * before request, as build arranges.
     */
    private int messageResId;

    protected WriteSettingsPermissionRequest(Activity activity) {
        this.activity = activity;
    }

    /**
     * Show the basic materialDesign dialog
     */
    private void showRationaleDialog() {
        // The dialog is built once and reused, so a later call shows the same text even if the
        // message has changed.
        if (dialog == null) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent);
            } else {
                builder = new AlertDialog.Builder(activity);
            }
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_special_permission_ask_rarionale, null);
            TextView textView = view.findViewById(R.id.dialog_content);
            textView.setText(activity.getString(messageResId));

            dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();

            // The content is replaced after show, once the AlertDialog has installed its own
            // layout, so the inflated view is what appears.
            Window window = dialog.getWindow();
            window.setContentView(view);

            // Add action to txt_grant
            view.findViewById(R.id.txt_grant)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openWriteSettings();
                            dialog.dismiss();
                        }
                    });
            // Add action to txt_cancel
            view.findViewById(R.id.txt_cancel)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Cancel still reports the current state, which is true if the
                            // permission was granted elsewhere.
                            handleSettingsResult();
                        }
                    });
        } else {
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void handleSettingsResult() {
        // Below M nothing is reported and the callback stays in place; a null callback, left by
        // dismiss, also skips reporting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && callback != null) {
            if (Settings.System.canWrite(activity)) {
                callback.onResult(true);
            } else {
                callback.onResult(false);
            }
            // The reset keeps the same callback from receiving a second report for one request.
            callback = PermissionCallback.EMPTY;
        }
    }

    @Override
    public void request() {
        if (PermissionChecker.isGranted(activity)) {
            // Already granted
            callback.onResult(true);
        } else {
            showRationaleDialog();
        }
    }

    @Override
    public void setMessage(int messageResId) {
        // 0 means no custom message. The builder passes the map value, so a map entry of 0 selects
        // the default text.
        if (messageResId == 0) {
            messageResId = R.string.write_setting_permissions_msg;
        }
        this.messageResId = messageResId;
    }

    @Override
    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored: the outcome is read from canWrite, and returning true
        // marks the result as consumed.
        if (requestCode == requestCodeWriteSettings) {
            handleSettingsResult();
            return true;
        }
        return false;
    }

    @Override
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so that the next showRationaleDialog builds a fresh dialog.
            dialog = null;
        }
        // A null callback makes handleSettingsResult skip its report.
        if (callback != null) {
            callback = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void openWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If writing is already allowed, no settings screen is opened.
            if (!Settings.System.canWrite(activity)) {
                try {
                    @SuppressLint("InlinedApi")
                    Intent intentSystem = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intentSystem.setData(Uri.parse("package:" + activity.getPackageName()));
                    // The result returns to this activity's onActivityResult, which must forward
                    // it to handleActivityResult.
                    activity.startActivityForResult(intentSystem, requestCodeWriteSettings);
                } catch (ActivityNotFoundException e) {
                    // If no activity handles the intent, the error is logged and the current write
                    // state is reported.
                    e.printStackTrace();
                    handleSettingsResult();
                }
            }
        }
    }
}
