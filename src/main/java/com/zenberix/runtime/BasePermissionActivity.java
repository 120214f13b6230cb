/*
 * Base activity that makes sure the permissions from PermissionUtils.getRequiredPermissions are
 * granted. onCreate checks them together with the overlay and full-screen special permissions
 * enabled in PermissionConfig. If all are held, it marks the activity as requested and stores
 * state 1. While the stored state is not 1, onResume and configuration changes run
 * requestPermissions. That method shows one of two rationale dialogs for request code 100. The
 * system result returns to onRequestPermissionsResult, which either ends the flow or shows the
 * rationale again with a retry or a settings button. The requesting and requested flags stop the
 * flow from starting twice.
 */
package com.zenberix.runtime;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

/**
 * The base class of permission requester.
 */
public abstract class BasePermissionActivity extends BaseActivity {
    /**
     * Regular rationale dialog; its grant button nulls it, so the next show builds it with fresh
     * arguments.
     */
    private AlertDialog rationaleDialog;
    /**
     * Full-screen rationale dialog; only dismissFullScreenDialog nulls it, so its click listener
     * keeps the arguments it was built with.
     */
    private AlertDialog fullScreenDialog;
    /**
     * Full screen.
     */
    public boolean fullScreen = false;
    /**
     * Makes requestPermissions call onPermissionsGranted only once when no special check is
     * enabled.
     */
    private boolean specialGranted = false;
    /**
     * Blocks a second prompt while one is pending. It is cleared by an all-granted result, by the
     * settings path, or by onDialogsDismissed when a dialog was showing.
     */
    private boolean requesting = false;
    /**
     * Set only by checkPermissions when everything is held; once true, requestIfNeeded never
     * requests again in this activity instance.
     */
    private boolean requested = false;

    private void showRationale(final int requestCode,
                               final boolean canRetry,
                               final String... permissions) {
        // Closes the full-screen dialog first so only one rationale is visible.
        dismissFullScreenDialog();
        // A reused dialog keeps the canRetry, permissions and request code captured when it was
        // built.
        if (rationaleDialog == null) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            } else {
                builder = new AlertDialog.Builder(this);
            }

            View view = LayoutInflater.from(this).inflate(R.layout.dialog_ask_rationale, null);
            TextView grantButton = (TextView) view.findViewById(R.id.txt_grant);

            rationaleDialog = builder.create();
            // Not cancelable, so only the grant button closes it.
            rationaleDialog.setCancelable(false);
            rationaleDialog.show();

            rationaleDialog.getWindow().setContentView(view);
            grantButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both paths null the dialog so the next call builds it fresh with its own
                    // flag and arguments.
                    if (canRetry) {
                        rationaleDialog.dismiss();
                        rationaleDialog = null;
                        ActivityCompat.requestPermissions(BasePermissionActivity.this, permissions, requestCode);
                        onRationaleResult(false, false);
                    } else {
                        requesting = false;
                        PermissionUtils.openAppSettings(BasePermissionActivity.this);
                        rationaleDialog.dismiss();
                        rationaleDialog = null;
                        onRationaleResult(false, true);
                    }
                }
            });
        } else {
            rationaleDialog.setCancelable(false);
            rationaleDialog.show();
        }

        // Records which style is showing; showFullScreenRationale sets it to true.
        fullScreen = false;
    }

    /**
     * Sorts both arrays in place and calls onPermissionResult(false) only when the responded names
     * exactly equal the required set, whatever the grant results. For example, {B, A} against {A,
     * B} matches after sorting, but {A} alone does not.
     */
    private void verifyPermissions(String[] responses) {
        boolean ok = false;
        String[] required = PermissionUtils.getRequiredPermissions();
        Arrays.sort(responses);
        Arrays.sort(required);
        if (Arrays.equals(responses, required)) {
            ok = true;
        }
        if (ok) {
            onPermissionResult(false);
        }

    }

    /**
     * On permission result.
     *
     * @param fullScreen the full screen
     */
    public void onPermissionResult(boolean fullScreen) {

    }

    /**
     * On rationale result.
     *
     * @param fullScreen    the full screen
     * @param deniedForever the denied forever
     */
    public void onRationaleResult(boolean fullScreen, boolean deniedForever) {

    }

    /**
     * Unlike showRationale, the grant button neither dismisses nor nulls this dialog, so it stays
     * up until onDialogsDismissed, onDestroy or showRationale closes it.
     */
    private void showFullScreenRationale(final int requestCode, final boolean canRetry, final String... permissions) {
        if (fullScreenDialog == null) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            } else {
                builder = new AlertDialog.Builder(this);
            }

            View view = LayoutInflater.from(this).inflate(R.layout.dialog_full_screen_ask_rarionale, null);
            TextView grantButton = (TextView) view.findViewById(R.id.txt_grant);

            fullScreenDialog = builder.create();
            fullScreenDialog.setCancelable(false);
            fullScreenDialog.show();

            fullScreenDialog.getWindow().setContentView(view);
            grantButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canRetry) {
                        ActivityCompat.requestPermissions(BasePermissionActivity.this, permissions, requestCode);
                        onRationaleResult(true, false);
                    } else {
                        PermissionUtils.openAppSettings(BasePermissionActivity.this);
                        onRationaleResult(true, true);
                    }
                }
            });
        } else {
            fullScreenDialog.setCancelable(false);
            fullScreenDialog.show();
        }

        fullScreen = true;
    }

    /**
     * On permissions granted.
     */
    protected void onPermissionsGranted() {
        // State 1 stops onResume and onDialogsDismissed from requesting again; the value is
        // written only when it changes.
        if (PermissionConfig.getInstance().getState() != 1) {
            PermissionConfig.getInstance().setState(1);
        }
    }

    /**
     * Should show rationale boolean.
     *
     * @return the boolean
     */
    public boolean shouldShowRationale() {
        // Default false selects the regular rationale; return true to use the full-screen one.
        return false;
    }

    /**
     * Is requested boolean.
     *
     * @return the boolean
     */
    protected boolean isRequested() {
        return requested;
    }

    /**
     * Reset permission state.
     */
    protected void resetPermissionState() {
        // State 0 lets onResume start a request again; save writes the change out.
        PermissionConfig.getInstance().setState(0);
        PermissionConfig.getInstance().save();
    }

    private void setRequested(boolean state) {
        this.requested = state;
    }

    private void checkPermissions() {
        // Returns at once if any required runtime permission is missing, leaving requested false
        // so onResume will ask.
        if (!PermissionUtils.hasPermissions(this, PermissionUtils.getRequiredPermissions())) return;//permission denied

        boolean overlayCheckEnabled = PermissionConfig.getInstance().isOverlayCheckEnabled();
        boolean fullScreenCheckEnabled = PermissionConfig.getInstance().isFullScreenCheckEnabled();
        boolean overlayGranted = true;
        boolean fullScreenGranted = true;


        // A special permission whose check is disabled in config counts as granted.
        if (overlayCheckEnabled) {
            overlayGranted = PermissionUtils.hasOverlayPermission(this);
        }

        if (fullScreenCheckEnabled) {
            fullScreenGranted = PermissionUtils.hasFullScreenPermission(this);
        }

        if (overlayGranted && fullScreenGranted) {
            specialGranted = true;
            // Setting requested here stops every later requestIfNeeded call.
            setRequested(true);
            onPermissionsGranted();
        }
    }

    private void requestPermissions() {

        boolean overlayCheckResult = PermissionConfig.getInstance().isOverlayCheckEnabled();
        boolean fullScreenCheckResult = PermissionConfig.getInstance().isFullScreenCheckEnabled();
        String[] permissions = PermissionUtils.getRequiredPermissions();


        // With all runtime permissions held and no special check enabled, onPermissionsGranted
        // fires once. If a special check is enabled, nothing happens here.
        if (PermissionUtils.hasPermissions(this, permissions)) {
            if (!overlayCheckResult && !fullScreenCheckResult) {
                if (!specialGranted) {
                    specialGranted = true;
                    onPermissionsGranted();
                }
                return;
            }
        } else {//requesting
            if (requesting) return;
            requesting = true;
            if (!shouldShowRationale()) {
                showRationale(100, true, permissions);
                // onPermissionResult runs right after the dialog is shown, before the user
                // answers.
                onPermissionResult(false);
            } else {
                showFullScreenRationale(100, true, permissions);
                onPermissionResult(true);
            }
        }
    }

    private void requestIfNeeded() {
        if (!isRequested()) {
            requestPermissions();
        }
    }

    private void dismissFullScreenDialog() {
        if (fullScreenDialog != null) {
            fullScreenDialog.dismiss();
            fullScreenDialog = null;
        }
    }

    private void resetRequesting() {
        requesting = false;
    }

    private void dismissRationaleDialog() {
        if (rationaleDialog != null) {
            rationaleDialog.dismiss();
            rationaleDialog = null;
        }
    }

    /**
     * Dismissed dialog.
     *
     * @param fullScreen the full screen
     * @param deny       the deny
     */
    protected void onDialogsDismissed(boolean fullScreen, boolean deny) {
        // When a dialog was showing, requesting is cleared so requestIfNeeded can rebuild it; if
        // none was showing, a pending flow still blocks requestPermissions.
        if (fullScreen || deny) {
            requesting = false;
        }

        dismissFullScreenDialog();
        dismissRationaleDialog();

        if (PermissionConfig.getInstance().getState() != 1) {
            requestIfNeeded();
        }
    }

    /**
     * Instantiates a new Base permission activity.
     */
    public BasePermissionActivity() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        boolean isFullScreenRationaleShown = false;
        boolean isRationaleShown = false;
        super.onConfigurationChanged(newConfig);

        // Visibility is captured before onDialogsDismissed closes the dialogs.
        if (fullScreenDialog != null && fullScreenDialog.isShowing()) {
            isFullScreenRationaleShown = true;
        }
        if (rationaleDialog != null && rationaleDialog.isShowing()) {
            isRationaleShown = true;
        }

        // Pushes the new configuration into resources so the rebuilt dialogs inflate with it.
        this.getResources().updateConfiguration(newConfig, null);

        onDialogsDismissed(isFullScreenRationaleShown, isRationaleShown);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An exception from super.onCreate is printed, and checkPermissions still runs.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open dialogs so their windows don't outlive the activity.
        dismissRationaleDialog();
        dismissFullScreenDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 100, used by both rationale dialogs, is handled here; other codes go to super.
        if (requestCode == 100) {
            if (PermissionUtils.isAllGranted(grantResults)) {
                // The regular dialog already closed itself on click, so only the full-screen one
                // needs closing.
                dismissFullScreenDialog();
                resetRequesting();
            } else {
                // On denial, state goes back to 0 and the rationale is shown again. canRetry is
                // whether the system will still prompt; if it will not, the button opens settings
                // instead.
                resetPermissionState();
                showRationale(requestCode, PermissionUtils.shouldShowRequestPermissionRationale(this, permissions), permissions);
                verifyPermissions(permissions);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PermissionConfig.getInstance().getState() != 1) {
            requestIfNeeded();
        }
    }
}
