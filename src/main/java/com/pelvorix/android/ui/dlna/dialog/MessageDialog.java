/*
 * A plain dialog that shows the message_dialog layout under the send-notification title, with a
 * single OK button that dismisses it.
 */
package com.pelvorix.android.ui.dlna.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.dialog.BaseDialog;

public class MessageDialog extends BaseDialog {
    /**
     * Kept because initViews, which runs in the constructor, needs it for the inflater and the
     * button label.
     */
    private Context context;

    public MessageDialog(Context context) {
        super(context);
        this.context = context;

        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = InflaterProvider.getInflater(context);
        View v = inflater.inflate(R.layout.message_dialog, null);

        setTitle(getString(R.string.dialog_send_notification));
        setContentView(v);

        setSingleButton(context.getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }
}
