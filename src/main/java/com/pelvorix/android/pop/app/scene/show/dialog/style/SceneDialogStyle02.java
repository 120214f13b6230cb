package com.pelvorix.android.pop.app.scene.show.dialog.style;

import android.content.Context;
import android.view.View;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;

/**
 * Dialog style 02, with the app's icon.
 */
public class SceneDialogStyle02 extends SceneDialogStyle {

    public SceneDialogStyle02(Context context, InfoShowSceneDialog dialog) {
        super(context, dialog);
    }

    @Override
    protected void bindView(View view) {
        view.findViewById(R.id.scene_icon).setVisibility(View.VISIBLE);
    }
}
