package app.filetask;

import android.content.Context;
import android.content.Intent;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.view.FileExplorerActivity;

/**
 * The dialog of a found file (types 2, 102): the main button opens the app.
 */
public class FileNotifyDialogBehavior extends DefaultDialogScene {

    public FileNotifyDialogBehavior(Context context, InfoShowSceneDialog dialog) {
        super(context, dialog);
    }

    @Override
    public void handleAction(SceneAction action) {
        if (action.type == SceneAction.MAIN) {
            context.startActivity(new Intent(context, FileExplorerActivity.class));
        }
    }
}
