package com.pelvorix.android.pop.app.analysis;

import android.content.Context;
import android.content.Intent;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.filetask.DefaultDialogScene;
import app.filetask.SceneAction;

/**
 * The disk analysis' dialog (types 51, 151): the main button opens the analysis.
 */
public class DiskAnalysisDialogBehavior extends DefaultDialogScene {

    public DiskAnalysisDialogBehavior(Context context, InfoShowSceneDialog dialog) {
        super(context, dialog);
    }

    @Override
    public void handleAction(SceneAction action) {
        if (action.type == SceneAction.MAIN) {
            Intent intent = new Intent(context, FileExplorerActivity.class);
            intent.setAction(AnalysisNotificationScene.ANALYSIS_ACTION);
            context.startActivity(intent);
        }
    }
}
