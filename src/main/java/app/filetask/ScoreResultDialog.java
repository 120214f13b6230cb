package app.filetask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.dianxinos.lazyswipe.R;

/**
 * Tells the outcome of a slot score step over the panel, with an OK button.
 */
public class ScoreResultDialog extends AlertDialog {
    public static final int DEFAULT_TYPE = 0;
    private static boolean shown = false;

    public ScoreResultDialog(Context context) {
        super(context);
        setButton(BUTTON_POSITIVE, context.getString(R.string.edit_app_ok), (DialogInterface.OnClickListener) null);
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
    }

    public static boolean isShown() {
        return shown;
    }

    /**
     * Shows the message; DEFAULT_TYPE is the only kind, a plain message.
     */
    public void show(int messageRes, int type) {
        setMessage(getContext().getString(messageRes));
        show();
        shown = true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        shown = false;
    }
}
