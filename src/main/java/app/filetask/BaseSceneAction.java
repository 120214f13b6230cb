package app.filetask;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowScene;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneFullScreen;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.esclasses.ActivityStack;

import java.util.Date;

/**
 * A scene action that a SceneHandler made for one run of a SceneActionItem. sceneCode is the
 * action type, sceneId the scene's type. start checks the limits and shows the scene: types above
 * 200 as a full-screen page, notification types (below 100) as a notification where notifications
 * are allowed, otherwise, in the app, as a dialog. The shown scene reports back through
 * SceneStatsManager; notifyResult tells the item once, and records a show for the limits.
 */
public class BaseSceneAction {
    private static final long NEW_USER_MS = 24 * 60 * 60 * 1000L;

    protected final int sceneCode;
    protected final int sceneId;
    /**
     * The limits for the user's group (new or old user); null when the config gives none.
     */
    protected LockConfig config;
    protected InfoShowScene infoScene;
    /**
     * The extras the scene put on the action (battery level, found file).
     */
    protected Bundle bindable = new Bundle();
    protected boolean isForeground;
    private SceneActionItem item;
    private boolean notified;

    public BaseSceneAction(int sceneCode, int sceneId) {
        this.sceneCode = sceneCode;
        this.sceneId = sceneId;
    }

    void bind(SceneActionItem item) {
        this.item = item;
        this.bindable = item.extras;
        if (item.info != null) {
            this.infoScene = new InfoShowScene();
            this.infoScene.copy(item.info);
            this.infoScene.sceneType = this.sceneId;
            this.infoScene.sceneActionType = this.sceneCode;
        }
        this.config = isNewUser() ? item.newUserConfig : item.oldUserConfig;
    }

    public void start(boolean foreground) {
        this.isForeground = foreground;
        if (isSceneEnabled()) {
            showAd();
        } else {
            notifyResult(false);
        }
    }

    public boolean isSceneEnabled() {
        return this.infoScene != null && canShow();
    }

    /**
     * The action's interval and count limits; an action whose config lacks the user's group is
     * not limited by count.
     */
    public boolean canShow() {
        long allowTime = this.infoScene.config.intervalHours * 60L * 60 * 1000;
        if (new Date().getTime() - SceneRecords.getLastTime(getTimeKey()) < allowTime) {
            return false;
        }
        int max = this.config == null ? -1 : this.config.maxCount;
        return max == -1 || SceneRecords.getCount(getRecordKey()) < max;
    }

    protected void onAdShown() {
        showAd();
    }

    protected void showAd() {
        Activity activity = ActivityStack.getTopActivity();
        if (this.sceneCode > 200) {
            if (activity == null) {
                notifyResult(false);
                return;
            }
            SceneShower.showFullScreen(activity, getFullScreenInfo());
        } else if (canUseNotification()) {
            SceneShower.showNotification(FexApplication.getInstance(), getNotificationInfo());
        } else if (this.isForeground && activity != null) {
            SceneShower.showDialog(activity, getDialogInfo());
        } else {
            notifyResult(false);
        }
    }

    public void notifyResult(boolean started) {
        if (this.notified) {
            return;
        }
        this.notified = true;
        if (started) {
            SceneRecords.recordShow(getTimeKey(), getRecordKey());
        }
        if (this.item != null) {
            this.item.onResult(started);
        }
    }

    /**
     * Notification types (below 100) show as notifications while the user allows them.
     */
    protected boolean canUseNotification() {
        return this.sceneCode < 100 && NotificationManagerCompat.from(FexApplication.getInstance()).areNotificationsEnabled();
    }

    protected InfoShowSceneNotification getNotificationInfo() {
        InfoShowSceneNotification info = new InfoShowSceneNotification();
        info.copy(this.infoScene);
        info.notificationStyle = this.infoScene.style;
        return info;
    }

    protected InfoShowSceneDialog getDialogInfo() {
        InfoShowSceneDialog info = new InfoShowSceneDialog();
        info.copy(this.infoScene);
        info.dialogStyle = this.infoScene.style;
        return info;
    }

    protected InfoShowSceneFullScreen getFullScreenInfo() {
        InfoShowSceneFullScreen info = new InfoShowSceneFullScreen();
        info.copy(this.infoScene);
        info.fullScreenStyle = this.infoScene.style;
        return info;
    }

    /**
     * A user in the first day after installing the app.
     */
    protected boolean isNewUser() {
        try {
            FexApplication app = FexApplication.getInstance();
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            return System.currentTimeMillis() - info.firstInstallTime < NEW_USER_MS;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The key of the action's show count, kept apart for new and old users.
     */
    protected String getRecordKey() {
        return getTimeKey() + (isNewUser() ? "_new" : "_old");
    }

    /**
     * The key of the action's last show time.
     */
    protected String getTimeKey() {
        return "scene_" + this.sceneId + "_" + this.sceneCode;
    }
}
