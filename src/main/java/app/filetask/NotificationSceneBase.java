/*
 * Default notification scene: it holds the context and notification data and reports validity and
 * the scene and action types from that data, with 0 for both types when the data is null. onShow
 * and onDismiss are empty hooks for subclasses.
 */
package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

/**
 * 通知场景基类
 */
public class NotificationSceneBase {

    protected Context context;
    protected InfoShowSceneNotification notification;
    /**
     * NotificationScene builds its broadcast actions and cancels its notification by this id,
     * which every instance shares unless a subclass changes the field.
     */
    protected int notificationId = 1988;

    public NotificationSceneBase(Context context, InfoShowSceneNotification notification) {
        this.context = context;
        this.notification = notification;
    }

    public void onShow() {

    }

    public void onDismiss() {

    }

    /**
     * 是否有效
     */
    public boolean isValid() {
        return notification == null ? false : true;
    }

    /**
     * 获取场景类型
     */
    public int getSceneType() {
        return notification == null ? 0 : notification.sceneType;
    }

    /**
     * 获取场景动作类型
     */
    public int getSceneActionType() {
        return notification == null ? 0 : notification.sceneActionType;
    }

    public int getNotificationId() {
        return notificationId;
    }
}
