package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

/**
 * Makes the notification scenes of the action types it supports.
 */
public interface NotificationBehaviorFactory {
    NotificationSceneBase createScene(Context context, InfoShowSceneNotification notification);

    boolean supportsType(int type);
}
