package com.pelvorix.android.pop.app.scene.show.notification.style;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;

/**
 * The look of a notification scene: the scene_notification layout with the scene's title and
 * text; each style adds its own parts. loadContent hands the built views to the callback. A scene
 * without a title is not shown.
 */
public abstract class SceneNotificationStyle {
    protected final Context context;
    protected final InfoShowSceneNotification notification;

    public SceneNotificationStyle(Context context, InfoShowSceneNotification notification) {
        this.context = context;
        this.notification = notification;
    }

    public boolean isValid() {
        return this.notification != null && !TextUtils.isEmpty(this.notification.title);
    }

    public void loadContent(Callback callback) {
        Content content = new Content();
        content.contentView = createView();
        content.headsUp = this.notification.isHeadUp;
        bind(content);
        callback.onLoaded(content);
    }

    protected RemoteViews createView() {
        RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.scene_notification);
        views.setTextViewText(R.id.scene_title, this.notification.title);
        views.setTextViewText(R.id.scene_content, this.notification.content);
        return views;
    }

    /**
     * Shows the main button, with the scene's button text when it has one.
     */
    protected void showButton(RemoteViews views) {
        views.setViewVisibility(R.id.scene_button, View.VISIBLE);
        if (!TextUtils.isEmpty(this.notification.button)) {
            views.setTextViewText(R.id.scene_button, this.notification.button);
        }
    }

    protected abstract void bind(Content content);

    public interface Callback {
        void onLoaded(Content content);

        void onFailed();
    }

    public static class Content {
        public RemoteViews contentView;
        public RemoteViews bigContentView;
        public boolean headsUp;
    }
}
