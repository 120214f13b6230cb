package com.pelvorix.fs.impl.local;

import android.app.Activity;
import android.content.DialogInterface;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.BaseDialog;

/**
 * Tells that a storage refused to be written, and offers its settings.
 */
public class LocalFileSystemHelper {

    public static void showErrorPrompt(final Activity activity) {
        new BaseDialog.Builder(activity).setTitle(R.string.operation_failed)
                .setMessage(R.string.storage_write_refused)
                .setConfirmButton(R.string.dialog_btn_resetting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LocalStorageHelper.showStorageSettings(activity);
                    }
                })
                .setCancelButton(R.string.action_cancel, null).show();
    }
}
