package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

/**
 * 通知场景工厂类
 */
public class NotificationSceneFactory2 {

    /**
     * 创建通知场景
     */
    public static NotificationScene createNotificationScene(Context context, InfoShowSceneNotification notification) {
        if (context == null || notification == null) {
            return null;
        }
        // An action type of 0 yields no scene; every other value goes to the shared factory.
        if (notification.sceneActionType == 0) {
            return null;
        }
        return NotificationSceneFactory.getInstance().createNotification(context, notification);
    }
}
