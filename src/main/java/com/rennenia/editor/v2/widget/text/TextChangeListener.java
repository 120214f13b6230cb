/*
 * Declares a single no-argument onTextChanged callback for implementers.
 */
package com.rennenia.editor.v2.widget.text;

public interface TextChangeListener {
    public void onTextChanged();
}
