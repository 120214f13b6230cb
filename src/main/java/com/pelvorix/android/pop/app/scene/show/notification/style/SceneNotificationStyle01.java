package com.pelvorix.android.pop.app.scene.show.notification.style;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

/**
 * Notification style 01, plain: title and text.
 */
public class SceneNotificationStyle01 extends SceneNotificationStyle {

    public SceneNotificationStyle01(Context context, InfoShowSceneNotification notification) {
        super(context, notification);
    }

    @Override
    protected void bind(Content content) {
    }
}
