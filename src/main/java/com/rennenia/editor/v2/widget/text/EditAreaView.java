package com.rennenia.editor.v2.widget.text;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.MetaKeyKeyListener;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * The editing area: a multi-line text field whose input connection is wrapped in an
 * EditAreaInputConnection, and which tells its TextChangeListener of every change.
 */
public class EditAreaView extends EditText {
    private TextChangeListener textChangeListener;

    public EditAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textChangeListener != null) {
                    textChangeListener.onTextChanged();
                }
            }
        });
    }

    public void setTextChangeListener(TextChangeListener listener) {
        textChangeListener = listener;
    }

    /**
     * The selected text, or null when nothing is selected.
     */
    public String getSelectedText() {
        int start = Math.min(getSelectionStart(), getSelectionEnd());
        int end = Math.max(getSelectionStart(), getSelectionEnd());
        if (start < 0 || start == end) {
            return null;
        }
        return getText().subSequence(start, end).toString();
    }

    /**
     * The input method cleared its modifier keys, so the text's own meta state goes too.
     */
    public void onMetaKeysCleared() {
        MetaKeyKeyListener.resetMetaState(getText());
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        return connection == null ? null : new EditAreaInputConnection(connection, this);
    }
}
