package com.pelvorix.android.pop.app.scene.show.notification.style;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

/**
 * Notification style 03, with the main button, always popping up over the screen.
 */
public class SceneNotificationStyle03 extends SceneNotificationStyle {

    public SceneNotificationStyle03(Context context, InfoShowSceneNotification notification) {
        super(context, notification);
    }

    @Override
    protected void bind(Content content) {
        showButton(content.contentView);
        content.headsUp = true;
    }
}
