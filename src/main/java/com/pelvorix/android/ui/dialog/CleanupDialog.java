package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.fs.util.SizeFormatter;

public class CleanupDialog extends BaseDialog {
    public CleanupDialog(Context context, long totalSize, long otherSize) {
        // Passes a null title and message, which keeps the layout's own message text and the
        // default title resource.
        this(context, totalSize, otherSize, null, null);
    }

    public CleanupDialog(Context context, long totalSize, long otherSize, String title, String data) {
        super(context);
        View inflate = InflaterProvider.from(context).inflate((int) R.layout.cleanup_dialog, (ViewGroup) null);
        ((TextView) inflate.findViewById(R.id.tv_media_size)).setText(SizeFormatter.formatSize(totalSize));
        ((TextView) inflate.findViewById(R.id.tv_other_size)).setText(SizeFormatter.formatSize(otherSize));
        // A null message leaves the text the layout already has.
        if (data != null) {
            ((TextView) inflate.findViewById(R.id.textMessage)).setText(data);
        }
        setContentView(inflate);
        if (title == null) {
            setTitle(R.string.clean_dialog_title);
        } else {
            setTitle(title);
        }
    }

    @Override
    public void show() {
        setConfirmButton(this.mContext.getString(R.string.cleanup_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancels first so the dialog is gone before navigation starts.
                dialog.cancel();
                // When the host is itself the explorer, it navigates in place and nothing is
                // finished.
                if (CleanupDialog.this.mContext instanceof FileExplorerActivity) {
                    ((FileExplorerActivity) CleanupDialog.this.mContext).openPath("clean://");
                    return;
                }
                // Outside the explorer, it is launched with NEW_TASK and CLEAR_TOP. The host is then
                // finished, so the context must be an Activity or the cast throws.
                Intent intent = new Intent(CleanupDialog.this.mContext, FileExplorerActivity.class);
                intent.setData(Uri.parse("clean://"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                CleanupDialog.this.mContext.startActivity(intent);
                ((Activity) CleanupDialog.this.mContext).finish();
            }
        });
        setCancelButton(this.mContext.getString(R.string.dialog_cancel), null);
        super.show();
    }
}
