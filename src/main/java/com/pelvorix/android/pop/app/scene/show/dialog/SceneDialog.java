package com.pelvorix.android.pop.app.scene.show.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.scene.show.dialog.style.SceneDialogStyle;

import app.filetask.SceneAction;
import app.filetask.SceneBehavior;
import app.filetask.SceneStatsManager;

/**
 * A dialog scene: the style makes its view, the behavior acts on the user's choice. Showing it
 * reports the scene as shown (or, when either part is not valid, as not shown).
 */
public class SceneDialog extends Dialog {
    private final SceneBehavior behavior;
    private final SceneDialogStyle style;

    public SceneDialog(Context context, SceneBehavior behavior, SceneDialogStyle style) {
        super(context);
        this.behavior = behavior;
        this.style = style;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void show() {
        if (!this.behavior.isValid() || !this.style.isValid()) {
            report(false);
            return;
        }
        setContentView(this.style.createView(this));
        super.show();
        this.behavior.onShow();
        report(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        this.behavior.onDismiss();
    }

    public void handleAction(SceneAction action) {
        this.behavior.handleAction(action);
        dismiss();
    }

    private void report(boolean shown) {
        InfoShowSceneDialog info = this.style.getInfo();
        // A dialog opened from an offer already shown (sceneType 0) is no new scene.
        if (info != null && info.sceneType > 0) {
            SceneStatsManager.getInstance().record(info.sceneType, info.sceneActionType, shown);
        }
    }
}
