package app.filetask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.dianxinos.lazyswipe.R;

/**
 * Asks before swipe is turned off; OK calls the listener, Cancel only closes.
 */
public class SwipeDialog extends AlertDialog {
    public interface OnConfirmListener {
        void onConfirm();
    }

    public SwipeDialog(Context context, final OnConfirmListener listener) {
        super(context);
        setMessage(context.getString(R.string.swipe_disable_confirm));
        setButton(BUTTON_POSITIVE, context.getString(R.string.edit_app_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm();
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.edit_app_cancel), (DialogInterface.OnClickListener) null);
        // Outside an activity the dialog shows over other apps, like the panel itself
        if (!(context instanceof Activity)) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
    }
}
