/*
 * Decides whether an ad-backed unlock prompt may appear for a scene, then loads the ad and shows
 * the prompt. canShow gates on config, lock id, network, a per-lock preference flag, a minimum
 * interval and a per-user-group count, and logs a numbered failure for each rejection. start loads
 * the ad through UnlockManager's loader and, once an ad is available, hands off to onAdShown.
 * showAd builds a notification or a dialog and passes it to UnlockManager. The lock id is the
 * shared state behind every record key, so bind, setLockId or a subclass must set it before these
 * calls.
 */
package app.filetask;

import android.content.Context;
import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowScene;
import com.pelvorix.android.pop.app.unlock.LockPrefs;
import com.pelvorix.android.pop.app.unlock.UnlockInfoHelper;
import com.pelvorix.android.pop.app.unlock.UnlockManager;
import com.pelvorix.android.pop.app.unlock.UnlockTracker;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockDialog;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockNotification;
import com.pelvorix.android.pop.esclasses.ActivityStack;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.NetworkUtils;

import java.util.Date;

public class AdUnlockAction extends BaseSceneAction {
    /**
     * Lock this action unlocks; null until set, and part of every time and count key below.
     */
    protected String lockId;

    public AdUnlockAction(int sceneCode, int sceneId) {
        super(sceneCode, sceneId);
    }

    /**
     * A lock the config names replaces the action's own.
     */
    @Override
    void bind(SceneActionItem item) {
        super.bind(item);
        // Only a non-empty lock id from the config overrides; an absent or empty one keeps
        // whatever id the action already holds, such as one fixed in a subclass constructor.
        if (config != null && !TextUtils.isEmpty(config.lockId)) {
            setLockId(config.lockId);
        }
    }
    @Override
    public void start(boolean foreground) {
        // Stored first because showAd later reads it to decide whether a dialog is allowed.
        isForeground = foreground;
        boolean show = isSceneEnabled();
        if (!show) {
            // A disabled scene reports failure at once without touching the ad loader.
            notifyResult(false);
        } else {
            AppLog.d("========Action 开始拉广告");
            // The load call both returns an ad and registers a callback; the success callback and
            // a non-null return each lead to onAdShown.
            com.dcmobile.e ad = UnlockManager.getInstance().getAdLoader().load(lockId, new com.dcmobile.c() {
                @Override
                public void a(com.dcmobile.e adObject) {
                    UnlockTracker.recordSuccess();
                    onAdShown();
                }

                @Override
                public void a(com.dcmobile.e adObject, com.dcmobile.a adError) {
                    AppLog.d("========Action 广告拉取失败");
                    // Failure code 7 marks an ad load error; the error's own code is recorded
                    // separately when one is supplied.
                    UnlockTracker.recordFailure(AdUnlockAction.this, 7);
                    if (adError != null) {
                        UnlockTracker.recordError(adError.a());
                    }
                    notifyResult(false);
                }

                @Override
                public void b(com.dcmobile.e adObject) {

                }
            });
            // A non-null return means an ad is already at hand, so the flow continues without
            // waiting for the callback.
            if (ad != null) {
                onAdShown();
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each recording its own code from
     * 1 to 6, so the logged code tells which gate rejected the scene.
     */
    public boolean canShow() {
        if (config == null) {
            AppLog.d("========Action newUser or oldUser 为空");
            UnlockTracker.recordFailure(this, 1);
            return false;
        }
        if (TextUtils.isEmpty(lockId)) {
            AppLog.d("========Action lockId 为空");
            UnlockTracker.recordFailure(this, 2);
            return false;
        }
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable();
        if (!isNetworkAvailable) {
            AppLog.d("========Action 没网");
            UnlockTracker.recordFailure(this, 3);
            return false;
        }
        // The scene proceeds only when the preference stored under this lock's key is true; a
        // missing entry reads as false and rejects with code 4.
        boolean unLock = LockPrefs.getBoolean(LockPrefs.getPrefKey(lockId), false);
        if (!unLock) {
            AppLog.d("========Action 已解锁或者不可用");
            UnlockTracker.recordFailure(this, 4);
            return false;
        }
        String lastDateKey = "scene_" + lockId + "_" + sceneId + "_" + sceneCode;
        long lastTime = SceneRecords.getLastTime(lastDateKey);
        long now = new Date().getTime();
        // The interval comes from the info scene's config, not this action's, and is converted
        // from hours to milliseconds; for example 24 hours gives 86,400,000 ms, so a scene last
        // shown 10 hours ago is rejected.
        long allowTime = infoScene.config.intervalHours * 60L * 60 * 1000;
        if (now - lastTime < allowTime) {
            AppLog.d("========Action 时间间隔不满足");
            UnlockTracker.recordFailure(this, 5);
            return false;
        }
        // The time key is shared by new and old users, but the count key is split by user group,
        // so each group has its own limit.
        String recordKey = getRecordKey();

        int count = SceneRecords.getCount(recordKey);
        int max = config.maxCount;
        // A maxCount of -1 disables the limit; otherwise, with max 3, a count of 3 already
        // rejects.
        if (max != -1 && count >= max) {
            AppLog.d("========Action 次数不满足");
            UnlockTracker.recordFailure(this, 6);
            return false;
        }
        return true;
    }

    /**
     * Failure codes 8 and 9 cover a missing top activity and a background start without
     * notification; a missing info scene reports failure without a code.
     */
    protected void showAd() {
        // Checked even when a notification will be used, so no prompt of either kind is built
        // without a top activity.
        if (ActivityStack.getTopActivity() == null) {
            AppLog.d("====================================Activity为空");
            UnlockTracker.recordFailure(this, 8);
            notifyResult(false);
            return;
        }
        if (infoScene == null) {
            AppLog.d("====================================mInfoScene为空");
            notifyResult(false);
            return;
        }
        boolean notificationEnable;
        // In the foreground a notification is used when allowed and a dialog otherwise; in the
        // background only a notification can be shown.
        if (isForeground) {
            AppLog.d("====================================app foreground !!!!");
            notificationEnable = canUseNotification();
        } else {
            AppLog.d("====================================app background !!!!");
            notificationEnable = canUseNotification();
            if (!notificationEnable) {
                UnlockTracker.recordFailure(this, 9);
                notifyResult(false);
                return;
            }
        }
        UnlockManager.Builder builder = new UnlockManager.Builder();
        // Notifications are built on the application context, dialogs on the top activity.
        Context context = notificationEnable ? FexApplication.getInstance() : ActivityStack.getTopActivity();
        InfoShowScene show = null;
        if (notificationEnable) {
            InfoUnlockNotification infoUnlockScene = new InfoUnlockNotification();
            // The base notification info is copied first, then lock id and style are set, so the
            // copy cannot replace these overrides.
            infoUnlockScene.copy(getNotificationInfo());
            UnlockInfoHelper.bindLockId(infoUnlockScene, lockId);
            infoUnlockScene.isHeadUp = true;
            infoUnlockScene.notificationStyle = 1;
            show = infoUnlockScene;
        } else {
            InfoUnlockDialog infoUnlockDialog = new InfoUnlockDialog();
            // Same order for the dialog: copy the base info, then set style and lock id.
            infoUnlockDialog.copy(getDialogInfo());
            infoUnlockDialog.dialogStyle = 4;
            UnlockInfoHelper.bindLockId(infoUnlockDialog, lockId);
            show = infoUnlockDialog;
        }
        // type 3 shows a notification, type 4 a dialog
        builder.setContext(context)
                .setType(notificationEnable ? 3 : 4)
                .setLockId(lockId)
                .setTrace(TraceRoute.create(getSceneName(sceneCode), lockId))
                .setSceneId(sceneId)
                .setSceneCode(sceneCode)
                .setSceneName(getSceneName(sceneCode))
                .setInfo(show);
        UnlockManager.getInstance().show(builder);
    }

    public void setLockId(String lockId) {
        this.lockId = lockId;
    }

    /**
     * Callers pass a scene code here; codes 1 and 101 share a name, as do 8 and 108, and any other
     * code yields null for both the trace and the scene name.
     */
    protected String getSceneName(int sceneId) {
        switch (sceneId) {
            case 1:
            case 101:
                return "newfile1";
            case 8:
            case 108:
                return "enterES";
            default:
                return null;
        }
    }

    /**
     * Removes the last-show time and resets only the current user group's count; the other group's
     * count is left as it is.
     */
    public void clearRecord() {
        String lastDateKey = "scene_" + lockId + "_" + sceneId + "_" + sceneCode;
        SceneRecords.removeLastTime(lastDateKey);
        SceneRecords.resetCount(getRecordKey());
    }
    @Override
    protected String getTimeKey() {
        // Same key that canShow and clearRecord build inline, so a change to its format has to be
        // made in all three places.
        return "scene_" + lockId + "_" + sceneId + "_" + sceneCode;
    }

    /**
     * For example, lock "lock_summer_theme" with scene id 2 and code 8 gives
     * "scene_lock_summer_theme_2_8_new" for a new user.
     */
    protected String getRecordKey() {
        if (isNewUser()) {
            return "scene_" + lockId + "_" + sceneId + "_" + sceneCode + "_new";
        } else {
            return "scene_" + lockId + "_" + sceneId + "_" + sceneCode + "_old";
        }
    }
}
