package com.pelvorix.android.pop.app.unlock;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockDialog;

import app.filetask.NotificationSceneBase;
import app.filetask.SceneShower;

/**
 * The unlock offer's notification: a click opens the offer's dialog, with the ad.
 */
public class UnlockNotificationScene extends NotificationSceneBase {

    public UnlockNotificationScene(Context context, InfoShowSceneNotification notification) {
        super(context, notification);
    }

    @Override
    public void onShow() {
        InfoUnlockDialog dialog = new InfoUnlockDialog();
        dialog.copy(notification);
        // The scene was shown as the notification; its dialog is no new scene.
        dialog.sceneType = 0;
        dialog.dialogStyle = 4;
        SceneShower.showDialog(context, dialog);
    }
}
