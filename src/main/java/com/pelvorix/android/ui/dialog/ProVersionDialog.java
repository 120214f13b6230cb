/*
 * Builds a two-button dialog once, at construction. OK opens the market page for a fixed package
 * id through IntentLauncher and then closes the dialog; Cancel only closes it. Each call to show()
 * displays that same dialog.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.IntentLauncher;

public class ProVersionDialog {
    private BaseDialog dialog;
    private Context context;

    public ProVersionDialog(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        this.dialog = new BaseDialog.Builder(this.context).setTitle(R.string.pro_version_title).setMessage(R.string.pro_version_message).setConfirmButton((int) R.string.action_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Launches the market page with the context given to the constructor, not with the
                // dialog.
                IntentLauncher.openMarket(ProVersionDialog.this.context, "com.pelvorix.android.pop.pro", "pname");
                dialog.dismiss();
            }
        }).setCancelButton((int) R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
    }

    public void show() {
        if (this.dialog != null) {
            this.dialog.show();
        }
    }
}
