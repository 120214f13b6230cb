package com.pelvorix.android.pop.app.unlock;

import android.content.Context;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;

import app.filetask.DefaultDialogScene;
import app.filetask.SceneAction;

/**
 * The unlock offer's dialog: the main button unlocks the offered lock (feature).
 */
public class UnlockDialogBehavior extends DefaultDialogScene {

    public UnlockDialogBehavior(Context context, InfoShowSceneDialog dialog) {
        super(context, dialog);
    }

    @Override
    public void handleAction(SceneAction action) {
        if (action.type == SceneAction.MAIN && UnlockManager.getInstance().unlock(dialog.feature)) {
            Toast.makeText(context, R.string.scene_unlocked, Toast.LENGTH_SHORT).show();
        }
    }
}
