package com.lemon.sweetcandy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.filetask.FeedbackDialog;
import app.filetask.LockScreenStats;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the lock screen: once created (by the application), it shows SweetCandyContainer each
 * time the screen turns off while the lock screen is switched on.
 */
public class MakingManager {

    /** A host's own way to lead the user to the notification-access settings. */
    public interface NotiTakeOverGuide {
        void startGuide(Context context);
    }

    /** Work run each time the lock screen resumes. */
    public interface RefreshTask {
        void refresh();
    }

    private static MakingManager instance;
    private static Context appContext;

    private final List<RefreshTask> refreshTasks = new ArrayList<RefreshTask>();
    private boolean lockScreenShowing;
    private Boolean needShare = Boolean.FALSE;

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                showLockScreen();
            }
        }
    };

    private MakingManager(Context context) {
        context.registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public static synchronized MakingManager getInstance(Context context) {
        if (instance == null) {
            appContext = context.getApplicationContext();
            instance = new MakingManager(appContext);
        }
        return instance;
    }

    /** The application context, once getInstance has run. */
    public static Context getContext() {
        return appContext;
    }

    public static boolean isMessageEnabled(Context context) {
        return LockScreenConfig.getInstance(context).isMessageEnabled();
    }

    public static void setMessageEnabled(Context context, boolean enabled) {
        LockScreenConfig.getInstance(context).setMessageEnabled(enabled);
    }

    public boolean isLockScreenEnabled() {
        return LockScreenConfig.getInstance(appContext).isLockScreenEnabled();
    }

    public void setLockScreenEnabled(boolean enabled) {
        LockScreenConfig.getInstance(appContext).setLockScreenEnabled(enabled);
    }

    private void showLockScreen() {
        if (!isLockScreenEnabled()) {
            return;
        }
        if (!lockScreenShowing) {
            LockScreenStats.recordShow(appContext);
        }
        lockScreenShowing = true;
        appContext.startActivity(new Intent(appContext, SweetCandyContainer.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
    }

    public void setLockScreenShowing(boolean showing) {
        lockScreenShowing = showing;
    }

    /** The label under the clock: the app's name. */
    public String getLockScreenLabel() {
        return appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
    }

    /** Opens the feedback dialog over the lock screen. */
    public void share(Activity activity) {
        new FeedbackDialog(activity).show();
    }

    public void setNeedShare(Boolean needShare) {
        this.needShare = needShare;
    }

    /** The host hands in no guide of its own: NotificationMgr opens the system settings. */
    public NotiTakeOverGuide getNotiTakeOverGuide() {
        return null;
    }

    public List<RefreshTask> getRefreshTasks() {
        return refreshTasks;
    }
}
