/*
 * Shows a text-entry preference in the app's own AppAlertDialog instead of the platform dialog,
 * using one themed EditText that is built in the constructor and reused every time the dialog
 * opens. showDialog inflates the layout, moves the EditText into it through onBindDialogView and
 * registers this preference as the dismiss listener. A button tap goes through onClick, which
 * records the button and dismisses the dialog. The dismissal then leads to onDialogClosed, which
 * saves the typed text if the change listener allows it.
 */
package com.pelvorix.android.ui.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;

import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.dialog.AppAlertDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.pop.R;

public class CustomEditTextPreference extends EditTextPreference {
    private AppAlertDialog dialog;
    private EditText editText;
    private ThemeManager theme = ThemeManager.getInstance();

    public CustomEditTextPreference(Context context) {
        this(context, null);
    }

    public CustomEditTextPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 16842898);
    }

    public CustomEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The EditText is created once from the same attributes, so it outlives each dialog and
        // has to be detached before it is reused; it carries the platform edit id.
        this.editText = new EditText(context, attrs);
        this.editText.setId(android.R.id.edit);
        this.editText.setEnabled(true);
        this.editText.setBackgroundResource(R.drawable.edit_text_background);
        this.editText.setTextColor(this.theme.getColor(R.color.dialog_text_color));
        this.editText.setSelectAllOnFocus(true);
        // The dimension is truncated to whole pixels, and only the left and right sides get
        // padding.
        int padding = (int) context.getResources().getDimension(R.dimen.edit_text_padding);
        this.editText.setPadding(padding, 0, padding, 0);
    }

    /**
     * Returning true makes showDialog ask the dialog for the soft keyboard.
     */
    protected boolean needsInputMethod() {
        return true;
    }

    public Dialog getDialog() {
        return this.dialog;
    }

    public EditText getEditText() {
        return this.editText;
    }

    protected void onAddEditTextToDialogView(View dialogView, EditText editText) {
        ViewGroup container = (ViewGroup) dialogView.findViewById(R.id.edit_text_container);
        if (container != null) {
            // If the inflated layout has no such container, the EditText is silently left out of
            // the dialog.
            container.addView(editText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    protected void onBindDialogView(View view) {
        EditText editText = this.editText;
        // The stored value is reloaded on each opening, so text that was typed and then cancelled
        // does not come back.
        editText.setText(getText());
        ViewParent oldParent = editText.getParent();
        // A view can have only one parent, so the EditText is removed from the previous dialog's
        // layout before it is added to the new one; adding it while still attached would throw.
        if (oldParent != view) {
            if (oldParent != null) {
                ((ViewGroup) oldParent).removeView(editText);
            }
            onAddEditTextToDialogView(view, editText);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The superclass records which button was pressed, so the dismissal yields a positive
        // result in onDialogClosed only for the positive button.
        super.onClick(dialog, which);
        dialog.dismiss();
    }

    protected View onCreateDialogView() {
        return InflaterProvider.from(getContext()).inflate(R.layout.custom_edit_text_preference, null);
    }

    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            String value = this.editText.getText().toString();
            // If the change listener returns false, the typed text is discarded and the old value
            // stays.
            if (callChangeListener(value)) {
                setText(value);
            }
        }
    }

    protected void showDialog(Bundle state) {
        AppAlertDialog.Builder builder = new AppAlertDialog.Builder(getContext()).setTitle(getDialogTitle()).setPositiveButton(getPositiveButtonText(), this).setNegativeButton(getNegativeButtonText(), this);
        View contentView = onCreateDialogView();
        if (contentView != null) {
            onBindDialogView(contentView);
            builder.setContentView(contentView);
        } else {
            builder.setMessage(getDialogMessage());
        }
        AppAlertDialog dialog = builder.create();
        // The dialog is stored before its state is restored and before it is shown, so getDialog
        // returns it while it is open.
        this.dialog = dialog;
        if (state != null) {
            dialog.onRestoreInstanceState(state);
        }
        if (needsInputMethod()) {
            dialog.requestInputMethod();
        }
        // Registering this preference is what routes the dismissal into onDialogClosed.
        dialog.setOnDismissListener(this);
        // With select-all-on-focus set, focusing the EditText before showing leaves the current
        // value selected.
        this.editText.requestFocus();
        dialog.show();
    }
}
