/*
 * Shows a titled dialog whose body is the edit field built by FileNameInputHelper, with OK and
 * cancel buttons. OK calls the helper's confirm(), and show() fills in and selects the original
 * name before the dialog appears.
 */
package com.pelvorix.android.ui.dialog;

import com.pelvorix.android.pop.R;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;

import app.filetask.NetUtils;

/**
 * Dialog with one name field. Confirming goes through FileNameInputHelper.confirm(), which dismisses
 * only after the name passes its checks and the listener accepts it.
 */
public class NameInputDialog extends BaseDialog {
    FileNameInputHelper helper = null;
    Button confirmButton;
    /**
     * Read by the helper's text watcher on each edit. Set it before show() so that the filled-in
     * original name already leaves OK disabled.
     */
    boolean requireChange = false;

    public NameInputDialog(Context context, String title, String originalName) {
        super(context);
        // The helper gets this dialog before confirmButton exists. It only needs the button once
        // the text changes, which first happens in show().
        helper = new FileNameInputHelper(context, this, originalName);
        setTitle(title);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setFocusable(false);
        int margin = NetUtils.dpToPx(mContext, 20.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = margin;
        params.topMargin = margin / 2;
        params.rightMargin = margin;
        params.bottomMargin = margin;
        layout.addView(helper.getView(), params);
        // The body keeps its left padding on both sides and drops its vertical padding.
        int paddingLeft = mBodyView.getPaddingLeft();
        mBodyView.setPadding(paddingLeft, 0, paddingLeft, 0);
        setContentView(layout);
        confirmButton = setConfirmButton(context.getText(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NameInputDialog.this.helper.confirm();
            }
        });
        setCancelButton(context.getText(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        requestInputMethod();
    }

    public void setListener(NameInputDialog.OnConfirmListener listener) {
        helper.setListener(listener);
    }

    public void setRequireChange(boolean requireChange) {
        this.requireChange = requireChange;
    }

    public void setSelectWithoutExtension(boolean selectWithoutExtension) {
        helper.setSelectWithoutExtension(selectWithoutExtension);
    }

    @Override
    public void show() {
        helper.showOriginalName();
        super.show();
    }

    /**
     * Returning false from onConfirm keeps the dialog open; returning true, or having no listener,
     * lets it dismiss.
     */
    public interface OnConfirmListener {
        boolean onConfirm(String name);
    }
}
