package app.filetask;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelvorix.android.ui.dialog.ProgressDialog;

/**
 * The one spinner shown while a server is checked. show runs on the UI thread; dismiss may be
 * called from any thread.
 */
public class LoadingOverlay {
    private static ProgressDialog dialog;

    public static void show(Context context, int titleId, int messageId) {
        dismissNow();
        dialog = ProgressDialog.show(context, context.getText(titleId), context.getText(messageId), true, false);
        dialog.setStyle(ProgressDialog.ProgressStyle.roll);
        dialog.setMessage(context.getText(messageId));
    }

    public static void dismiss() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dismissNow();
            }
        });
    }

    private static void dismissNow() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
