package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.app.scene.show.notification.style.SceneNotificationStyle;

/**
 * Makes the look of the notification scenes of the notification style it supports.
 */
public interface NotificationStyleFactory {
    SceneNotificationStyle createStyle(Context context, InfoShowSceneNotification notification);

    boolean supportsStyle(int style);
}
