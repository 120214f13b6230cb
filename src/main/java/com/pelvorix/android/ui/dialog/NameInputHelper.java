/*
 * Builds a single-line EditText for a name-entry dialog and validates what is typed. An input
 * filter caps the text at 20 bytes while typing, and Enter triggers submit. submit rechecks
 * length, emptiness and, when validateName is set, file-name validity before passing the text to
 * the TextInputCallback and dismissing the dialog. The owning dialog places getInputView in its
 * layout.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastHelper;
import app.filetask.FileDialogs;

import app.filetask.DensityUtil;

class NameInputHelper {

	Activity activity;
	Dialog dialog;
	EditText inputView;
	/**
	 * When false, submit skips FileDialogs.isValidFileName and only checks length and emptiness.
	 */
	boolean validateName = true;
	public NameInputHelper(Activity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;

		inputView = new EditText(activity);
		inputView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		inputView.setBackgroundResource(R.drawable.edit_text_background);
		int padding = DensityUtil.dpToPx(activity, 6);
		inputView.setPadding(padding, 0, padding, 0);
		inputView.setTextColor(ThemeManager.getInstance().getColor(R.color.dialog_text_color));
		inputView.setSingleLine();
		inputView.setHint(activity.getResources().getString(
				R.string.dialog_input_hint));
		inputView.setOnKeyListener(new View.OnKeyListener() {
			// Only the key-down of Enter submits and is consumed; the matching key-up and all
			// other keys are left to the EditText.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					submit();
					return true;
				}
				return false;
			}
		});

		// limits the name to 20 bytes, trimming the inserted text from its end
		InputFilter filter0 = new LengthFilter(20) {
			private long lastToastTime = 0;
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				// Counts the bytes, in the default charset, of the text that stays outside the
				// replaced range dstart..dend, so replacing a selection frees its bytes.
				int destBytes = dest.subSequence(0, dstart).toString().getBytes().length
						+ dest.subSequence(dend, dest.length()).toString().getBytes().length;
				int sourceBytes = source.subSequence(start, end).toString().getBytes().length;

				CharSequence filterString;
				// Already at 20 bytes: the insertion is dropped, and a hint toast is shown at most
				// once per second.
				if (20 - destBytes <= 0) {
					long currentTime = System.currentTimeMillis();
					if (currentTime - lastToastTime > 1 * 1000) {
						ToastHelper.showToast(activity, activity.getString(R.string.dialog_rename_beyond_length_hint), Toast.LENGTH_SHORT);
						lastToastTime = currentTime;
					}
					filterString = "";
				} else if (20 - destBytes >= sourceBytes) {
					// null tells the framework to keep the inserted text unchanged.
					filterString = null;
				} else {
					// Shortens the insertion one char at a time from its end until it fits: with
					// 18 bytes kept and "abcd" pasted, keep goes to 3 ("abc", 21 bytes), then 2
					// ("ab", 20 bytes), and "ab" is inserted.
					int keep = end;
					if (end > start) {
						while (sourceBytes + destBytes > 20) {
							if (--keep <= start) {
								return "";
							}
							sourceBytes = source.subSequence(start, keep).toString().getBytes().length;
						}
						return source.subSequence(start, keep);
					}
					filterString = "";
				}
				return filterString;
			}
		};
		inputView.setFilters(new InputFilter[] { filter0 });
	}

	private TextInputDialog.TextInputCallback callback = null;

	public void setCallback(TextInputDialog.TextInputCallback callback) {
		this.callback = callback;
	}

	/**
	 * Returns true only after the callback ran and the dialog was dismissed. One leading "." is
	 * stripped before the checks and from the submitted text, so " .notes " submits "notes" and
	 * "." alone fails as empty.
	 */
	public boolean submit() {
		String input = inputView.getText().toString().trim();
		input = input.trim();
		String text = input;
		if (text.startsWith(".")) {
			text = text.substring(1);
		}
		if (text.getBytes().length > 20) {
			ToastHelper.showToast(activity,
					activity.getString(R.string.dialog_rename_beyond_length_hint),
					Toast.LENGTH_SHORT);
			return false;
		}

		if (text.length() < 1) {
			ToastHelper.showToast(activity,
					activity.getString(R.string.dialog_input_empty_hint),
					Toast.LENGTH_SHORT);
			return false;
		}
		
		if (validateName && !FileDialogs.isValidFileName(text)) {
			ToastHelper.showToast(activity,
					activity.getString(R.string.dialog_input_invalid_hint),
					Toast.LENGTH_SHORT);
			return false;
		}

		// The callback runs before dismiss, so it sees the dialog still showing.
		if (callback != null) {
			callback.onTextSubmitted(text);
		}
		dialog.dismiss();

		return true;
	}

	public View getInputView() {
		return inputView;
	}
}
