package com.pelvorix.android.ui.dlna.dialog;

import android.content.Context;

import com.pelvorix.android.pop.R;

/**
 * The DLNA card's intro on a TV: it tells how a phone casts to this TV.
 */
public class DlnaTvIntroDialog extends DlnaIntroDialog {

    public DlnaTvIntroDialog(Context context) {
        super(context, R.string.dlna_tv_intro_dialog_message);
    }
}
