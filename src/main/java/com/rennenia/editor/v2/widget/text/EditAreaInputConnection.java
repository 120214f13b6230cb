/*
 * Wraps the editor's InputConnection, passing most calls straight to the wrapped connection while
 * tracking shift, alt, ctrl and sym state from key events routed through sendKeyEvent.
 * clearMetaKeyStates resets all four flags and notifies the edit area before forwarding. Extracted
 * text and the selected-text query are answered from the edit area's current selection instead of
 * the wrapped connection, so an input method sees only the selection, indexed from 0.
 * requestCursorUpdates returns false below Lollipop.
 */
package com.rennenia.editor.v2.widget.text;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;

public class EditAreaInputConnection implements InputConnection {
    /**
     * Receives every call except getExtractedText and getSelectedText, which are served by
     * editArea.
     */
    private final InputConnection connection;
    /**
     * Supplies the selection for text queries and is told when meta states are cleared.
     */
    private final EditAreaView editArea;
    private boolean shiftPressed;
    private boolean altPressed;
    private boolean ctrlPressed;
    private boolean symPressed;

    public EditAreaInputConnection(InputConnection inputConnection, EditAreaView editAreaView) {
        connection = inputConnection;
        editArea = editAreaView;
    }

    public boolean isShiftPressed() {
        return shiftPressed;
    }

    public boolean isAltPressed() {
        return altPressed;
    }

    @Override
    public boolean beginBatchEdit() {
        return connection.beginBatchEdit();
    }

    public boolean isCtrlPressed() {
        return ctrlPressed;
    }

    @Override
    public boolean clearMetaKeyStates(int states) {
        // All four flags are cleared whatever bits states holds, and before the edit area is told,
        // so getters read during that callback return false.
        altPressed = false;
        shiftPressed = false;
        ctrlPressed = false;
        symPressed = false;

        editArea.onMetaKeysCleared();
        return connection.clearMetaKeyStates(states);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public void closeConnection() {
        connection.closeConnection();
    }

    @Override
    public boolean commitCompletion(CompletionInfo text) {
        return connection.commitCompletion(text);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N_MR1)
    public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        return connection.commitContent(inputContentInfo, flags, opts);
    }

    @Override
    public boolean commitCorrection(CorrectionInfo correctionInfo) {
        return connection.commitCorrection(correctionInfo);
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        return connection.commitText(text, newCursorPosition);
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        return connection.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        return connection.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }

    @Override
    public boolean endBatchEdit() {
        return connection.endBatchEdit();
    }

    @Override
    public boolean finishComposingText() {
        return connection.finishComposingText();
    }

    @Override
    public int getCursorCapsMode(int reqModes) {
        return connection.getCursorCapsMode(reqModes);
    }

    /**
     * Ignores request and flags; with "abc" selected this returns text "abc", partialEndOffset 3
     * and selection 0 to 3, while no selection gives empty text and all offsets 0.
     */
    public ExtractedText getExtractedText(
            ExtractedTextRequest request, int flags) {
        String selectedText = editArea.getSelectedText();

        if (selectedText == null)
            selectedText = "";

        ExtractedText text = new ExtractedText();
        text.text = selectedText;
        text.partialEndOffset = selectedText.length();
        text.selectionStart = 0;
        text.selectionEnd = selectedText.length();
        text.flags = 0;
        return text;
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public Handler getHandler() {
        return connection.getHandler();
    }

    /**
     * Returns the edit area's selection as is, which may be null; flags are ignored.
     */
    public CharSequence getSelectedText(int flags) {
        return editArea.getSelectedText();
    }

    @Override
    public CharSequence getTextAfterCursor(int n, int flags) {
        return connection.getTextAfterCursor(n, flags);
    }

    @Override
    public CharSequence getTextBeforeCursor(int n, int flags) {
        return connection.getTextBeforeCursor(n, flags);
    }

    @Override
    public boolean performContextMenuAction(int id) {
        return connection.performContextMenuAction(id);
    }

    @Override
    public boolean performEditorAction(int editorAction) {
        return connection.performEditorAction(editorAction);
    }

    @Override
    public boolean performPrivateCommand(String action, Bundle data) {
        return connection.performPrivateCommand(action, data);
    }

    @Override
    public boolean reportFullscreenMode(boolean enabled) {
        return connection.reportFullscreenMode(enabled);
    }

    @Override
    public boolean requestCursorUpdates(int cursorUpdateMode) {
        // requestCursorUpdates exists only from API 21, so older devices get false without calling
        // through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return connection.requestCursorUpdates(cursorUpdateMode);
        } else {
            return false;
        }
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        // ACTION_DOWN sets the matching flag and any other action clears it; KEYCODE_NUM counts as
        // alt, and the event is forwarded in every case.
        final int keyCode = event.getKeyCode();

        if(keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            shiftPressed = event.getAction() == KeyEvent.ACTION_DOWN;
        } else if (keyCode == KeyEvent.KEYCODE_ALT_LEFT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT || keyCode == KeyEvent.KEYCODE_NUM){
            altPressed = event.getAction() == KeyEvent.ACTION_DOWN;
        } else if(keyCode == KeyEvent.KEYCODE_CTRL_LEFT || keyCode == KeyEvent.KEYCODE_CTRL_RIGHT) {
            ctrlPressed = event.getAction() == KeyEvent.ACTION_DOWN;
        } else if(keyCode == KeyEvent.KEYCODE_SYM) {
            symPressed = event.getAction() == KeyEvent.ACTION_DOWN;
        }

        return connection.sendKeyEvent(event);
    }

    @Override
    public boolean setComposingRegion(int start, int end) {
        return connection.setComposingRegion(start, end);
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        return connection.setComposingText(text, newCursorPosition);
    }

    @Override
    public boolean setSelection(int start, int end) {
        return connection.setSelection(start, end);
    }

}
