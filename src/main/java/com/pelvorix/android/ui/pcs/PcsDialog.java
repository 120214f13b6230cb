/*
 * Dialog on BaseDialog that stays open on outside touches, stores a login result callback for
 * callers, and holds one current content view: setting a view clears the body container, records
 * the view and gives it focus.
 */
package com.pelvorix.android.ui.pcs;

import android.content.Context;
import android.view.View;

import com.pelvorix.android.ui.dialog.BaseDialog;

public class PcsDialog extends BaseDialog {
    protected boolean inputEnabled = false;
    protected SocialLoginDialog.ResultCallback callback;
    View contentView;

    public PcsDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    public void setCallback(SocialLoginDialog.ResultCallback callback) {
        this.callback = callback;
    }

    public View getContentView() {
        return this.contentView;
    }

    public boolean isInputEnabled() {
        return this.inputEnabled;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public boolean isCancelable() {
        return false;
    }

    @Override
    public void requestInputMethod() {
        // Always show the soft keyboard
        getWindow().setSoftInputMode(5);
    }

    @Override
    public void setContentView(View view) {
        // Clearing mBodyView first drops any views added earlier before the new one is set.
        this.mBodyView.removeAllViews();
        super.setContentView(view);
        this.contentView = view;
        // A null view throws here, after the base call has already run.
        this.contentView.requestFocus();
    }
}
