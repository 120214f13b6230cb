package com.pelvorix.android.pop.app.scene.show.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;

import app.filetask.DialogSceneFactory;
import app.filetask.SceneStatsManager;

/**
 * Shows the dialog scene of the "scene_dialog" extra over the screen, and closes with it.
 */
public class SceneDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InfoShowSceneDialog info = getIntent().getParcelableExtra("scene_dialog");
        SceneDialog dialog = DialogSceneFactory.getInstance().createDialog(this, info);
        if (dialog == null) {
            if (info != null && info.sceneType > 0) {
                SceneStatsManager.getInstance().record(info.sceneType, info.sceneActionType, false);
            }
            finish();
            return;
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
        if (!dialog.isShowing()) {
            finish();
        }
    }
}
