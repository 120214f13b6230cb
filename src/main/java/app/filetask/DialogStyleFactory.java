package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.scene.show.dialog.style.SceneDialogStyle;

/**
 * Makes the look of the dialog scenes of the dialog style it accepts.
 */
public interface DialogStyleFactory {
    SceneDialogStyle createStyle(Context context, InfoShowSceneDialog dialog);

    boolean acceptsAction(int dialogStyle);
}
