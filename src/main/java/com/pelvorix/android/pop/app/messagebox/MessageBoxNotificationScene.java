package com.pelvorix.android.pop.app.messagebox;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

import app.filetask.DefaultScene;

/**
 * A message box notification (type 6): a click opens the app.
 */
public class MessageBoxNotificationScene extends DefaultScene {

    public MessageBoxNotificationScene(Context context, InfoShowSceneNotification notification) {
        super(context, notification);
    }
}
