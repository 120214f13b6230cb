package com.pelvorix.android.pop.app.scene.show.notification.style;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

/**
 * Notification style 04, expandable: the expanded view adds the main button.
 */
public class SceneNotificationStyle04 extends SceneNotificationStyle {

    public SceneNotificationStyle04(Context context, InfoShowSceneNotification notification) {
        super(context, notification);
    }

    @Override
    protected void bind(Content content) {
        content.bigContentView = createView();
        showButton(content.bigContentView);
    }
}
