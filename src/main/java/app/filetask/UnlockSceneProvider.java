/*
 * Supplies the unlock notification scene for six scene types: 1, 7, 8, 101, 107 and 108.
 * createScene builds an UnlockNotificationScene from the context and notification data and returns
 * null when either is null.
 */
package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

//软件锁相关场景
public class UnlockSceneProvider implements NotificationBehaviorFactory {
    @Override
    public NotificationSceneBase createScene(Context context, InfoShowSceneNotification notification) {
        if (context == null || notification == null) {
            return null;
        }
        return new com.pelvorix.android.pop.app.unlock.UnlockNotificationScene(context, notification);
    }

    @Override
    public boolean supportsType(int type) {
        boolean valid = false;
        // Any type outside these six cases falls through to default, and supportsType returns
        // false.
        switch(type)
        {
            case 101:
            case 1:
            case 107:
            case 7:
            case 108:
            case 8:
                valid = true;
                break;
            default:
                break;
        }
        return valid;
    }
}
