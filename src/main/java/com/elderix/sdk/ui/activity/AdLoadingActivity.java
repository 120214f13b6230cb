/*
 * Shows a black, full-screen portrait screen with a "Processing" progress dialog while it polls
 * the SDK connection status once a second, and ends when the ad list is ready or loading fails.
 * onCreate sets up the window, creates the handler, sets running and posts both the dialog task
 * and the first poll. pollTask reposts itself until it reaches an end state, then tells
 * AdStatusNotifier. The running flag is shared by the poll, back press and destroy: a back press
 * while running resets SDK state, and a destroy while still running kills the process.
 */
package com.elderix.sdk.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.elderix.sdk.scheduler.CallbackHandler;
import com.elderix.sdk.scheduler.SdkManager;
import com.elderix.sdk.util.AdStatusNotifier;

import app.filetask.ActivityDelegate;

/**
 * Receives lifecycle calls for the host Activity given in the constructor; only onCreate,
 * onBackPressed and onDestroy do any work, the other hooks are empty.
 */
public class AdLoadingActivity implements ActivityDelegate {
    private Handler handler = null;
    private ProgressDialog progressDialog = null;
    private Activity activity = null;
    /**
     * True from onCreate until the list is ready, an error occurs or back is pressed; once false,
     * pollTask stops rescheduling itself and onDestroy no longer kills the process.
     */
    private boolean running = false;

    public AdLoadingActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The dialog is created on the first run and reused, and show is skipped if it is already
     * visible, so posting this task again does not stack dialogs.
     */
    private Runnable showProgressTask = new Runnable() {
        @Override
        public void run() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Processing");
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    };

    // Polls the SDK status every second until the ad list is ready or loading fails.
    private Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // Clearing running elsewhere ends the loop here, because the task returns without
            // posting another poll.
            if (running) {
                String status = SdkManager.getInstance(activity).getConnectionType();
                // For NONE, GETTING_ASSETS and COMPLETE_ASSETS nothing is reposted, so polling
                // stops in those states; every other status is either handled as an end state
                // below or falls through to another poll one second later.
                if (!status.equals("NONE") && !status.equals("GETTING_ASSETS") && !status.equals("COMPLETE_ASSETS")) {
                    if (status.equals("COMPLETE_ADLIST")) {
                        running = false;
                        dismissProgress();
                        AdStatusNotifier.notifyAdListReady(activity);
                        return;
                    }
                    if (status.equals("NETWORK_ERROR")) {
                        // Both error paths go through resetAdState, so polling stops, the dialog
                        // closes and the config reloads before the notifier runs.
                        resetAdState();
                        AdStatusNotifier.notifyNetworkError(activity);
                        return;
                    }
                    if (status.equals("ERROR")) {
                        resetAdState();
                        AdStatusNotifier.notifyError(activity);
                        return;
                    }
                    if (status.equals("GETTING_ADLIST")) {
                    }
                    handler.postDelayed(pollTask, 1000L);
                }
            }
        }
    };

    private void postShowProgress() {
        // Removing first leaves at most one pending copy of the task on the handler.
        handler.removeCallbacks(showProgressTask);
        handler.post(showProgressTask);
    }

    private void postPoll() {
        // Removing first means a repeated call restarts the loop instead of running two loops in
        // parallel.
        handler.removeCallbacks(pollTask);
        handler.post(pollTask);
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Used by both error states and back press: it stops polling, hides the dialog and asks
     * SdkManager to reload its config.
     */
    private void resetAdState() {
        running = false;
        dismissProgress();
        SdkManager.getInstance(activity).reloadConfig();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // FEATURE_NO_TITLE must be requested before setContentView, or the framework throws.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The handler must exist before postShowProgress and postPoll below, since both post
        // through it.
        handler = new CallbackHandler();
        running = true;
        // Both tasks are posted rather than called, so they run later through the handler instead
        // of inside onCreate.
        postShowProgress();
        postPoll();
        RelativeLayout mainLayout = new RelativeLayout(activity);
        mainLayout.setBackgroundColor(Color.BLACK);
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        activity.setContentView(mainLayout);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // If loading is still running when the screen is destroyed, the whole process is killed.
        activity = null;
        if (running) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onBackPressed() {
        // Pressing back during loading abandons it through resetAdState before the activity
        // finishes.
        if (running) {
            resetAdState();
        }
        activity.finish();
    }

    @Override
    public void onRestart() {
    }
}
