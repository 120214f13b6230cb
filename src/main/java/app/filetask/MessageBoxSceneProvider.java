/*
 * Provides the message box notification scene for scene type 6 only; createScene wraps the context
 * and notification data in a MessageBoxNotificationScene and returns null when either is null,
 * leaving the null check to the caller.
 */
package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.messagebox.MessageBoxNotificationScene;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

//消息盒子相关
public class MessageBoxSceneProvider implements NotificationBehaviorFactory {
    @Override
    public NotificationSceneBase createScene(Context context, InfoShowSceneNotification notification) {
        if (context == null || notification == null) {
            return null;
        }
        return new MessageBoxNotificationScene(context, notification);
    }

    @Override
    public boolean supportsType(int type) {
        return type == 6;
    }
}
