package com.pelvorix.android.pop.app.scene.show.dialog.style;

import android.content.Context;
import android.view.View;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;

/**
 * Dialog style 01, plain: title, text and the main button.
 */
public class SceneDialogStyle01 extends SceneDialogStyle {

    public SceneDialogStyle01(Context context, InfoShowSceneDialog dialog) {
        super(context, dialog);
    }

    @Override
    protected void bindView(View view) {
    }
}
