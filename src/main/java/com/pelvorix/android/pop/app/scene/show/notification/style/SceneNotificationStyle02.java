package com.pelvorix.android.pop.app.scene.show.notification.style;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

/**
 * Notification style 02, with the main button.
 */
public class SceneNotificationStyle02 extends SceneNotificationStyle {

    public SceneNotificationStyle02(Context context, InfoShowSceneNotification notification) {
        super(context, notification);
    }

    @Override
    protected void bind(Content content) {
        showButton(content.contentView);
    }
}
