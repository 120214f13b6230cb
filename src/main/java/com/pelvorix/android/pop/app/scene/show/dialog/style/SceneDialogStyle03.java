package com.pelvorix.android.pop.app.scene.show.dialog.style;

import android.content.Context;
import android.view.View;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;

/**
 * Dialog style 03, with a second button to close it.
 */
public class SceneDialogStyle03 extends SceneDialogStyle {

    public SceneDialogStyle03(Context context, InfoShowSceneDialog dialog) {
        super(context, dialog);
    }

    @Override
    protected void bindView(View view) {
        view.findViewById(R.id.scene_close).setVisibility(View.VISIBLE);
    }
}
