/*
 * Shows a BaseDialog titled connect_and_open whose body is the root view of a DialogContent built
 * from the activity and file entry, with a cancel button that just dismisses it. The created
 * dialog is stored on the content's dialog field before being shown.
 */
package app.filetask;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.fs.FsEntry;

public class DlnaDialogLauncher {

    private DialogContent content = null;

    public DlnaDialogLauncher(Activity activity, FsEntry entry) {
        content = new DialogContent(activity, entry);
    }

    public void showDialog() {
        final View v = content.getRootView();
        BaseDialog.Builder builder = new BaseDialog.Builder(v.getContext())
                .setTitle(R.string.connect_and_open);
        builder.setContentView(v);
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        content.dialog = builder.create();
        content.dialog.show();
    }
}
