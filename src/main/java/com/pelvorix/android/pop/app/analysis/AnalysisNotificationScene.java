package com.pelvorix.android.pop.app.analysis;

import android.content.Context;
import android.content.Intent;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneNotification;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.filetask.NotificationSceneBase;

/**
 * The disk analysis' notification (type 51): a click opens the analysis.
 */
public class AnalysisNotificationScene extends NotificationSceneBase {
    // SdNotificationManager.analysisAction: the file explorer opens the analysis.
    static final String ANALYSIS_ACTION = "com.pelvorix.sdcard.notification.analysis";

    public AnalysisNotificationScene(Context context, InfoShowSceneNotification notification) {
        super(context, notification);
    }

    @Override
    public void onShow() {
        Intent intent = new Intent(context, FileExplorerActivity.class);
        intent.setAction(ANALYSIS_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
