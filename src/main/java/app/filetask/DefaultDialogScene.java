/*
 * A no-op SceneBehavior base that keeps the context and scene dialog info for subclasses to use.
 * Its show, dismiss and action callbacks do nothing, and it reports itself valid only when dialog
 * info was given.
 */
package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.app.scene.info.show.InfoShowSceneDialog;

public class DefaultDialogScene implements SceneBehavior {
    
    protected Context context;
    protected InfoShowSceneDialog dialog;
    
    public DefaultDialogScene(Context context, InfoShowSceneDialog dialog) {
        super();
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onShow() {
        
    }
    
    @Override
    public void onDismiss() {
        
    }

    @Override
    public void handleAction(SceneAction action) {
        
    }

    @Override
    public boolean isValid() {
        if(dialog == null) {
            return false;
        }
        return true;
    }

}
