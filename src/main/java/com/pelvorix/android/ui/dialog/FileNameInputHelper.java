/*
 * Builds the single-line name field of a NameInputDialog and checks what the user types into it.
 * The constructor styles the field and attaches three behaviours: Enter runs confirm(), an input
 * filter caps the text at 255 bytes, and a text watcher toggles the dialog's confirm button when
 * the dialog asks for a changed name. confirm() trims and checks the name, then hands it to the
 * listener. NameInputDialog.show() calls showOriginalName() so the field starts filled and
 * selected.
 */
package com.pelvorix.android.ui.dialog;

import com.pelvorix.android.pop.R;
import android.widget.Toast;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastHelper;
import app.filetask.FileDialogs;

import app.filetask.NetUtils;

class FileNameInputHelper {
    Context context;
    /**
     * Must be a NameInputDialog, because the text watcher casts it on every edit to read
     * requireChange and to reach the confirm button.
     */
    Dialog dialog;
    EditText editText;
    /**
     * The constructor overwrites this with true, so extension-aware selection is on unless a
     * caller turns it off.
     */
    boolean selectWithoutExtension = false;
    /**
     * When true, confirm() also rejects names that FileDialogs.isValidFileName refuses.
     */
    boolean checkFileName = true;
    /**
     * Null means confirm() dismisses as soon as the name passes its checks.
     */
    NameInputDialog.OnConfirmListener listener = null;
    /**
     * Filled in by showOriginalName() and compared against on each edit when requireChange is set.
     * If it is null the field starts empty and every text counts as changed.
     */
    String originalName;

    public FileNameInputHelper(Context context, Dialog dialog, String originalName) {
        this.context = context;
        this.dialog = dialog;
        setSelectWithoutExtension(true);
        this.originalName = originalName;
        editText = new EditText(context);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
        editText.setBackgroundResource(R.drawable.edit_text_background);
        int padding = NetUtils.dpToPx(context, 6.0F);
        editText.setPadding(0, padding, padding, padding);
        editText.setTextColor(ThemeManager.getInstance().getColor(R.color.dialog_text_color));
        editText.setSingleLine();
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean handled;
                // Only the key-down of Enter confirms, and it is consumed whether or not confirm()
                // accepts the name.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    FileNameInputHelper.this.confirm();
                    handled = true;
                } else {
                    handled = false;
                }
                return handled;
            }
        });
        // Limits the name to 255 bytes, trimming the inserted text and showing a hint at most once a second
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(255) {
            private long lastToastTime = 0L;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Sizes are measured in encoded bytes, not characters: the text before the
                // replaced range plus the text after it is what stays.
                int beforeLength = dest.subSequence(0, dstart).toString().getBytes().length;
                int keptLength = dest.subSequence(dend, dest.length()).toString().getBytes().length + beforeLength;
                int insertLength = source.subSequence(start, end).toString().getBytes().length;
                if (255 - keptLength <= 0) {
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis - lastToastTime > 1000L) {
                        ToastHelper.showToast(FileNameInputHelper.this.context, FileNameInputHelper.this.context.getString(R.string.dialog_rename_beyond_length_hint), Toast.LENGTH_SHORT);
                        lastToastTime = currentTimeMillis;
                    }
                    return "";
                }
                if (255 - keptLength >= insertLength) {
                    // Null tells the framework to keep the inserted text unchanged.
                    return null;
                }
                int newEnd = end;
                if (end <= start) {
                    return "";
                }
                // Shrinks the insertion one char at a time until it fits. For example, with 250
                // bytes kept and seven one-byte chars typed, the room is 5, so end is cut back
                // until five chars remain.
                for (; insertLength + keptLength > 255; insertLength = source.subSequence(start, newEnd).toString().getBytes().length) {
                    if (--newEnd <= start) {
                        return "";
                    }
                }
                return source.subSequence(start, newEnd);
            }
        };
        editText.setFilters(new InputFilter[]{lengthFilter});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Optionally enable the confirm button only when the name differs from the original one
                if (((NameInputDialog) FileNameInputHelper.this.dialog).requireChange) {
                    boolean changed;
                    if (!FileNameInputHelper.this.editText.getText().toString().equals(FileNameInputHelper.this.originalName)) {
                        changed = true;
                    } else {
                        changed = false;
                    }
                    ((NameInputDialog) FileNameInputHelper.this.dialog).confirmButton.setEnabled(changed);
                    ThemeManager themeManager = ThemeManager.getInstance();
                    int colorRes;
                    if (changed) {
                        colorRes = R.color.dialog_button_text_enabled;
                    } else {
                        colorRes = R.color.dialog_button_text_disabled;
                    }
                    int color = themeManager.getColor(colorRes);
                    ((NameInputDialog) FileNameInputHelper.this.dialog).confirmButton.setTextColor(color);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    public void setListener(NameInputDialog.OnConfirmListener listener) {
        this.listener = listener;
    }

    public void setSelectWithoutExtension(boolean selectWithoutExtension) {
        this.selectWithoutExtension = selectWithoutExtension;
    }

    /**
     * Returns false only when a check fails and a hint toast is shown. A listener that refuses the
     * name still gets true back, but the dialog stays open.
     */
    public boolean confirm() {
        boolean handled = false;
        // Checks run in order: byte length, emptiness after trimming, then file-name validity when
        // checkFileName is set. A name made only of spaces trims to empty and is rejected.
        String name = editText.getText().toString().trim().trim();
        if (name.getBytes().length > 255) {
            ToastHelper.showToast(context, context.getString(R.string.dialog_rename_beyond_length_hint), Toast.LENGTH_SHORT);
        } else if (name.length() < 1) {
            ToastHelper.showToast(context, context.getString(R.string.dialog_input_empty_hint), Toast.LENGTH_SHORT);
        } else if (checkFileName && !FileDialogs.isValidFileName(name)) {
            ToastHelper.showToast(context, context.getString(R.string.dialog_input_invalid_hint), Toast.LENGTH_SHORT);
        } else if (listener != null && !listener.onConfirm(name)) {
            handled = true;
        } else {
            dialog.dismiss();
            handled = true;
        }
        return handled;
    }

    public View getView() {
        return editText;
    }

    public void showOriginalName() {
        if (originalName != null) {
            editText.setText(originalName);
            // Selects only the base name, so "report.tar.gz" selects "report.tar". ".profile"
            // gives an empty selection with the cursor at the start. With no dot, or with the flag
            // off, the whole name is selected.
            if (originalName.contains(".") && selectWithoutExtension) {
                editText.setSelection(0, originalName.lastIndexOf("."));
            } else {
                editText.selectAll();
            }
        }
    }
}
