/*
 * Creates the third dialog style and accepts only style number 3, so DialogSceneFactory picks it
 * when the dialog's style field is 3. A null context or dialog yields no style.
 */
package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;
import com.pelvorix.android.pop.app.scene.show.dialog.style.SceneDialogStyle;
import com.pelvorix.android.pop.app.scene.show.dialog.style.SceneDialogStyle03;

public class DialogStyle03Factory implements DialogStyleFactory {

	@Override
	public SceneDialogStyle createStyle(Context context, InfoShowSceneDialog dialog) {
        if(context == null || dialog == null){
            return null;
        }
		return new SceneDialogStyle03(context, dialog);
	}
	
	@Override
	public boolean acceptsAction(int dialogStyle) {
	    return (dialogStyle == 3);
	}
}
