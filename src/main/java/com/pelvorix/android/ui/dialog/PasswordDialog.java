/*
 * Password entry dialog with two layouts chosen by confirmMode. Confirm mode shows a second field,
 * a show-password row and a remember-path row. The other mode shows a lock option and logs a usage
 * event when opened from the explorer on an SD card or library path. The OK button is enabled only
 * while the password is non-empty and, in confirm mode, equals the confirmation. Button actions go
 * to the empty onPositive and onNegative hooks, and dismiss saves a checked, non-empty remember
 * path into AppState.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableRow;

import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordDialog extends BaseDialog {

	private EditText passwordInput;
	private EditText confirmInput;
	/**
	 * When this is false, confirmInput is never assigned, so getConfirmPassword must only be
	 * called in confirm mode.
	 */
	private boolean confirmMode;
	private CheckBox rememberCheck;
	private EditText rememberInput;
	private CheckBox showPasswordCheck;
	private CheckBox lockCheck;

	public PasswordDialog(Context context, boolean confirmMode) {
		super(context);
		this.confirmMode = confirmMode;
		
		View layout = InflaterProvider.from(context).inflate(R.layout.password_dialog_layout, null);

		// 统计
		if (!confirmMode) {
			// The instanceof test is already false for null, so the event is logged only when an
			// explorer activity opened the dialog.
			if (context != null && context instanceof FileExplorerActivity){
				FileExplorerActivity fileExplorer = (FileExplorerActivity)context;
				String fileFrom = fileExplorer.getCurrentPath();
				String from = "";
				// Paths that are neither SD card nor library leave from empty, and the event is
				// skipped.
				if (FileUtils.isSdCardPath(fileFrom)) {
					from = "sd";
				} else if (FileUtils.isLibraryPath(fileFrom)) {
					from = "lib";
				}

				JSONObject data = new JSONObject();
				try {
					if (!TextUtils.isEmpty(from)) {
						data.put("from", from);
						data.put("filetype", "eslock");
						StatisticsManager.getInstance().logEvent("sd", data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		passwordInput = (EditText) layout.findViewById(R.id.password);
		TableRow confirmRow = (TableRow) layout.findViewById(R.id.confirmRow);
		if (confirmMode) {
			confirmInput = (EditText) layout.findViewById(R.id.confirm);
		}
		TableRow showPassRow = (TableRow) layout.findViewById(R.id.showPass_row);
		showPasswordCheck = (CheckBox) layout.findViewById(R.id.showPass);
		TableRow lockRow = (TableRow) layout.findViewById(R.id.lockRow);
		lockCheck = (CheckBox) layout.findViewById(R.id.lockPass);
		TableRow rememberRow = (TableRow) layout.findViewById(R.id.rememberRow);

		if (confirmMode) {
			confirmRow.setVisibility(View.VISIBLE);
			showPassRow.setVisibility(View.VISIBLE);
			lockRow.setVisibility(View.GONE);
			rememberRow.setVisibility(View.VISIBLE);
		} else {
			confirmRow.setVisibility(View.GONE);
			showPassRow.setVisibility(View.GONE);
			lockRow.setVisibility(View.VISIBLE);
			rememberRow.setVisibility(View.GONE);
			layout.findViewById(R.id.rememberLayout).setVisibility(View.GONE);
		}

		// The original input type is captured once, so unchecking the box restores it exactly.
		final int inputType = passwordInput.getInputType();
		final CheckBox shortPasswordCheck = (CheckBox) layout.findViewById(R.id.checkShortPassword);
		shortPasswordCheck.setVisibility(View.VISIBLE);
		shortPasswordCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton compoundbutton, boolean ischecked) {
				if (ischecked) {
					// show the password as plain text
					passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					if (confirmMode) {
						confirmInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					}
				} else {
					passwordInput.setInputType(inputType);
					if (confirmMode) {
						confirmInput.setInputType(inputType);
					}
				}
				// The cursor is put back at the end of each field after the input type changes.
				passwordInput.setSelection(passwordInput.getText().length());
				if (confirmMode) {
					confirmInput.setSelection(confirmInput.getText().length());
				}
			}
		});

		passwordInput.setHint("");

		setContentView(layout);

		// Both buttons only forward to hooks that do nothing here, so real behaviour comes from
		// subclasses overriding onPositive and onNegative.
		setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources()
				.getString(R.string.action_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				onPositive();
			}
		});

		setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(
				R.string.action_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				onNegative();
			}
		});
		
		// Cancelling with the back key is handled the same way as the cancel button.
		setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				onNegative();
			}
		});

		button_ok.setTextColor(context.getResources().getColorStateList(
				R.color.theme_accent_ext_st));
		// OK stays disabled until a text watcher sees valid input.
		button_ok.setEnabled(false);

		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// For example, password "abc" with confirmation "ab" disables OK, and changing the
				// confirmation to "abc" enables it.
				if (getPassword().length() == 0) {
					button_ok.setEnabled(false);
					return;
				}

				if (confirmMode) {
					if (!getPassword().equals(getConfirmPassword())) {
						button_ok.setEnabled(false);
						return;
					}
				}
				button_ok.setEnabled(true);
			}
		});

		if (confirmMode) {
			confirmInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

					// Once the confirmation is non-empty, equality also guarantees the password is
					// non-empty, so both watchers agree on the button state.
					if (getConfirmPassword().length() == 0) {
						button_ok.setEnabled(false);
						return;
					}

					if (!getPassword().equals(getConfirmPassword())) {
						button_ok.setEnabled(false);
						return;
					}
					button_ok.setEnabled(true);
				}
			});
		}

		rememberCheck = (CheckBox) layout.findViewById(R.id.remember);
		rememberInput = (EditText) layout.findViewById(R.id.rememberPath);
		// A path saved by an earlier dismiss is prefilled when one exists.
		String rememberPath = AppState.getInstance().getRememberPath();
		if (rememberPath != null) {
			rememberInput.setText(rememberPath);
		}
		rememberInput.setSelectAllOnFocus(true);
		// The path field follows the checkbox: it starts matching the checkbox's current state and
		// is then toggled by the listener.
		rememberInput.setEnabled(rememberCheck.isChecked());
		rememberCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				rememberInput.setEnabled(isChecked);
			}
		});

		setTitle(R.string.need_password);

		requestInputMethod();
	}

	protected void onPositive() {

	}

	protected void onNegative() {
		
	}

	public String getPassword() {
		return passwordInput.getText().toString();
	}

	public String getConfirmPassword() {
		return confirmInput.getText().toString();
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// This runs on every dismiss, including cancel, so a checked path is stored even when the
		// user cancels.
		if (isRememberChecked() && getRememberedPath() != null) {
			AppState.getInstance().setRememberPath(getRememberedPath());
		}
	}

	public boolean isShowPasswordChecked() {
		return showPasswordCheck.isChecked();
	}

	public boolean isLockChecked() {
		return lockCheck.isChecked();
	}

	/**
	 * Returns null when the box is unchecked or the text is empty, so an empty field never
	 * replaces the stored path.
	 */
	public String getRememberedPath() {
		if (isRememberChecked() && rememberInput.getEditableText() != null &&
				!rememberInput.getEditableText().toString().isEmpty()) {
			return rememberInput.getEditableText().toString();
		}
		return null;
	}

	private boolean isRememberChecked() {
		return rememberCheck.isChecked();
	}
}
