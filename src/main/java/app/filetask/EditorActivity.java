/*
 * Editor screen that takes its resources from the facade's configured context, and on creation
 * applies the dark or default style and optional fullscreen from editor settings.
 */
package app.filetask;

import android.content.res.Resources;
import android.os.Bundle;

public class EditorActivity extends BaseEditorActivity {
    private void enterFullscreen() {
        getWindow().setFlags(1024, 1024);
        getWindow().getDecorView().setSystemUiVisibility(4);
    }

    @Override
    protected boolean shouldFullscreen() {
        return EditorSettings.getInstance(this).isFullscreen();
    }

    @Override
    public Resources getResources() {
        // If the facade has no context yet, calling getResources on null throws and the activity's
        // own resources are used.
        try {
            return EditorFacade.getContext().getResources();
        } catch (Exception e) {
            return super.getResources();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditorThemes.EditorTheme theme = EditorSettings.getInstance(this).getTheme();
        if (theme != null) {
            setTheme(theme.dark ? ResIds.style.DarkTheme : ResIds.style.DefaultTheme);
        }
        if (shouldFullscreen()) {
            enterFullscreen();
        }
    }
}
