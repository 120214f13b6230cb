package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * An alert-style BaseDialog (settings screens): every button closes it after its listener ran.
 */
public class AppAlertDialog extends BaseDialog {
    public AppAlertDialog(Context context) {
        super(context);
        this.dismissOnClick = true;
    }

    public static class Builder extends BaseDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        protected BaseDialog createDialog(Context context) {
            return new AppAlertDialog(context);
        }

        @Override
        public Builder setTitle(CharSequence title) {
            return (Builder) super.setTitle(title);
        }

        @Override
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return (Builder) super.setPositiveButton(text, listener);
        }

        @Override
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return (Builder) super.setNegativeButton(text, listener);
        }

        @Override
        public AppAlertDialog create() {
            return (AppAlertDialog) super.create();
        }
    }
}
