/*
 * Shows a full-screen declaration page in an overlay window. show and dismiss keep a static shown
 * flag and register or unregister the dialog with SwipeApp, which can close it through
 * dismissIfUnfocused. SlotExplainDialog reads the flag to tell whether focus went to this dialog.
 */
package app.filetask;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.dianxinos.lazyswipe.R;
import com.dianxinos.lazyswipe.SwipeApp;

public class GameDeclareDialog extends Dialog implements SwipeApp.ManagedDialog {
    private static boolean shown = false;

    public GameDeclareDialog(Context context) {
        super(context, R.style.AppLockDialogStyle);
        setContentView(R.layout.swipe_game_declare_layout);
        Window window = getWindow();
        window.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        window.getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
        // Overlay window type, so the dialog can be shown outside an activity
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }

    public static boolean isShown() {
        return shown;
    }

    @Override
    public void dismissIfUnfocused(boolean hasFocus) {
        // Closes only when focus is lost and the window is actually showing.
        if (!hasFocus && isShowing()) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        shown = false;
        SwipeApp app = SwipeApp.getInstance();
        app.unregisterDialog(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On focus loss the dialog first closes itself, which also unregisters it, and then asks
        // SwipeApp to dismiss as well.
        if (!hasFocus && shown) {
            dismiss();

            SwipeApp app = SwipeApp.getInstance();
            app.dismiss(true);
        }
    }

    @Override
    public void show() {
        super.show();
        shown = true;

        SwipeApp app = SwipeApp.getInstance();
        app.registerDialog(this);
    }
}
