/*
 * Shows a dialog that lists the message string for each requested permission. On grant, it either
 * asks the system for the permissions again or opens this app's details screen in system settings.
 * The host activity must forward its permission and activity results to
 * handleRequestPermissionsResult and handleActivityResult. Those methods turn the outcome into one
 * boolean for the stored callback. dismiss only drops the callback and leaves the dialog as it is.
 */
package com.zenberix.runtime;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * An implementation of {@link PermissionHandler} that asks for permissions
 * again or redirects to the settings page of the app.
 */
public class AppSettingsPermissionHandler extends PermissionHandler {
    /**
     * Maps each permission name to the string resource id whose text is shown in the dialog.
     */
    private HashMap<String, Integer> permissions;
    /**
     * Built on the first request and kept, so later requests show the same dialog again.
     */
    private AlertDialog dialog;
    protected Activity activity;
    private PermissionCallback callback;

    protected AppSettingsPermissionHandler(Activity activity, HashMap<String, Integer> permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    private void notifyCallback(boolean result) {
        // Before setCallback, or after dismiss, the callback is null and results are dropped.
        if (null != callback) callback.onResult(result);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showDialog() {
        if (null == dialog) {
            final AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent);
            } else {
                builder = new AlertDialog.Builder(activity);
            }


            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_special_permission_ask_rarionale, null);
            StringBuilder msg = new StringBuilder();
            // Texts are joined with no separator, in HashMap order, which is unspecified; two
            // permissions give their two strings run together.
            for (Map.Entry<String, Integer> entry : permissions.entrySet()) {
                msg.append(activity.getString(entry.getValue()));
            }
            ((TextView) view.findViewById(R.id.dialog_content)).setText(msg.toString());

            dialog = builder.create();
            dialog.show();
            // Cancelling the dialog, for example with back, reports false just like the cancel
            // button.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onCancelClicked();
                }
            });

            // The inflated layout replaces the dialog's default content after show.
            dialog.getWindow().setContentView(view);

            view.findViewById(R.id.txt_grant).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGrantClicked();
                }
            });
            view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCancelClicked();
                }
            });
        } else {
            dialog.show();
        }
    }

    private void onCancelClicked() {
        notifyCallback(false);
        dialog.dismiss();
    }

    private void onGrantClicked() {
        String[] permissions = this.permissions.keySet().toArray(new String[this.permissions.size()]);
        // If the helper says a rationale can still be shown, the system prompt is requested again
        // with code 1; otherwise the only way left is the settings screen.
        if (PermissionUtils.shouldShowRequestPermissionRationale(activity, permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, 1);
        } else {
            openAppSettings();
        }
        dialog.dismiss();
    }

    private void openAppSettings() {
        // The action string is the platform's application-details settings action, and the package
        // URI targets this app.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCodeExtra);
    }

    @Override
    public void request() {
        showDialog();
    }

    @Override
    public void setCallback(PermissionCallback cb) {
        this.callback = cb;
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Settings returns no grant data, so resultCode is ignored and the grant state is read
        // again for every key.
        if (requestCode == requestCodeExtra) {
            if (this.permissions != null && PermissionUtils.hasPermissions(activity, this.permissions.keySet().toArray(new String[this.permissions.size()]))) {
                notifyCallback(true);
            } else {
                notifyCallback(false);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The super result is ignored, and requestCode is not checked here, so any permission
        // result counts as this handler's; both branches return true.
        super.handleRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!PermissionUtils.isAllGranted(grantResults)) {
            notifyCallback(false);
            return true;
        } else {
            notifyCallback(true);
        }
        return true;
    }

    @Override
    public void dismiss() {
        if (callback != null) {
            callback = null;
        }
    }
}
