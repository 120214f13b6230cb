package com.pelvorix.android.pop.app.scene.show.dialog.style;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.scene.show.dialog.SceneDialog;

import app.filetask.SceneAction;

/**
 * The look of a dialog scene: the scene_dialog layout with the scene's title, text and main
 * button; each style shows its own further parts. A scene without a title is not shown.
 */
public abstract class SceneDialogStyle {
    protected final Context context;
    protected final InfoShowSceneDialog dialog;

    public SceneDialogStyle(Context context, InfoShowSceneDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    public InfoShowSceneDialog getInfo() {
        return this.dialog;
    }

    public boolean isValid() {
        return this.dialog != null && !TextUtils.isEmpty(this.dialog.title);
    }

    public View createView(final SceneDialog sceneDialog) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.scene_dialog, null);
        ((TextView) view.findViewById(R.id.scene_title)).setText(this.dialog.title);
        ((TextView) view.findViewById(R.id.scene_content)).setText(this.dialog.content);
        Button button = (Button) view.findViewById(R.id.scene_button);
        if (!TextUtils.isEmpty(this.dialog.button)) {
            button.setText(this.dialog.button);
        }
        button.setOnClickListener(new ActionListener(sceneDialog, SceneAction.MAIN));
        view.findViewById(R.id.scene_close).setOnClickListener(new ActionListener(sceneDialog, SceneAction.SECOND));
        bindView(view);
        return view;
    }

    protected abstract void bindView(View view);

    private static class ActionListener implements View.OnClickListener {
        private final SceneDialog sceneDialog;
        private final int type;

        ActionListener(SceneDialog sceneDialog, int type) {
            this.sceneDialog = sceneDialog;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            this.sceneDialog.handleAction(new SceneAction(this.type));
        }
    }
}
