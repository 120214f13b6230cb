/*
 * A dialog showing the notice layout, opened from DeviceListDialog's info button. Touches outside
 * are ignored, so it closes only through its button or back.
 */
package com.pelvorix.android.ui.dlna.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.dialog.BaseDialog;

public class NoticeDialog extends BaseDialog {
    public NoticeDialog(Context context) {
        super(context);

        initDialog(context);
    }

    private void initDialog(Context context) {
        this.initView(context);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    private void initView(final Context context) {
        LayoutInflater inflater = InflaterProvider.getInflater(context);
        View v = inflater.inflate(R.layout.notice_dialog, null);
        this.setTitle(null);
        this.setContentView(v);

        // The button is looked up in the inflated view, and tapping it dismisses the dialog.
        v.findViewById(R.id.btn_i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
