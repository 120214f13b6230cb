package app.filetask;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.ProgressBar;

/**
 * Spinner shown over the panel while a slot score report is sent.
 */
public class ScoreProgressDialog extends Dialog {
    private static boolean shown = false;

    public ScoreProgressDialog(Context context, int theme) {
        super(context, theme);
        setContentView(new ProgressBar(context));
        setCancelable(false);
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }

    public static boolean isShown() {
        return shown;
    }

    @Override
    public void show() {
        super.show();
        shown = true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        shown = false;
    }
}
