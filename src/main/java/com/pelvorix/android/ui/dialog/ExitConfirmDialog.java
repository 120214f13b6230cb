/*
 * Builds a non-cancelable confirmation dialog once, in the constructor, and shows it on demand.
 * Confirming dismisses the dialog and ends the process with System.exit(0). Declining passes the
 * context to AppUtils.handleExitDeclined and does not dismiss the dialog here. The type chosen at
 * construction sets the window type and decides whether show does anything.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.pelvorix.android.util.AppUtils;
import com.facebook.ads.R;

public class ExitConfirmDialog {
    private Context context;
    private BaseDialog dialog;
    /**
     * 1 is the default from the one-argument constructor; 2 switches the window to a system alert
     * type.
     */
    private int type;

    public ExitConfirmDialog(Context context) {
        this(context, 1);
    }

    public ExitConfirmDialog(Context context, int type) {
        this.context = context;
        this.type = type;
        buildDialog();
    }

    private void buildDialog() {
        dialog = new BaseDialog.Builder(context)
                .setMessage(R.string.dialog_exit_message)
                .setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        di.dismiss();
                        System.exit(0);
                    }
                })
                .setNegativeButton(R.string.dialog_no_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int i) {
                        AppUtils.handleExitDeclined(context);
                    }
                })
                .create();
        dialog.setCancelable(false);
        if (type == 2) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }

    public void show() {
        // Only type 1 shows the dialog, and the isShowing check stops a repeated call from showing
        // it twice.
        switch (type) {
            case 1:
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                break;
        }
    }
}
