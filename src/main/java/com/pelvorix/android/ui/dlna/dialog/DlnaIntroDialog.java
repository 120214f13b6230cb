package com.pelvorix.android.ui.dlna.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.BaseDialog;

/**
 * Tells how to cast to a TV, from the DLNA card's intro. Its single OK button only closes it.
 */
public class DlnaIntroDialog extends BaseDialog {

    public DlnaIntroDialog(Context context) {
        this(context, R.string.dlna_intro_dialog_message);
    }

    DlnaIntroDialog(Context context, int messageId) {
        super(context);
        setTitle(R.string.dlna_intro_card_title);
        setMessage(context.getString(messageId));
        setSingleButton(context.getString(R.string.ok_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }
}
