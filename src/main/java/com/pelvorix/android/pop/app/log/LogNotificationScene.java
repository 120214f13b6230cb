package com.pelvorix.android.pop.app.log;

import android.content.Context;
import android.content.Intent;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.filetask.NotificationSceneBase;

/**
 * The file log's notifications (types 52-55): a click opens the file log.
 */
public class LogNotificationScene extends NotificationSceneBase {

    public LogNotificationScene(Context context, InfoShowSceneNotification notification) {
        super(context, notification);
    }

    @Override
    public void onShow() {
        Intent intent = new Intent(context, FileExplorerActivity.class);
        intent.setAction("show_file_log");
        intent.putExtra("action", "show_file_log");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
