/*
 * Creates the fourth dialog style and accepts only style number 4, so DialogSceneFactory picks it
 * when the dialog's style field is 4. A null context or dialog yields no style.
 */
package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.scene.show.dialog.style.SceneDialogStyle;
import com.pelvorix.android.pop.app.scene.show.dialog.style.SceneDialogStyle04;

public class DialogStyle04Factory implements DialogStyleFactory {

	@Override
	public SceneDialogStyle createStyle(Context context, InfoShowSceneDialog dialog) {
        if(context == null || dialog == null){
            return null;
        }
		return new SceneDialogStyle04(context, dialog);
	}
	
	@Override
	public boolean acceptsAction(int dialogStyle) {
	    return (dialogStyle == 4);
	}
}
