package com.pelvorix.android.ui.pcs;

/**
 * The vendor cloud sign-in dialogs.
 */
public class PcsDialogs {

	/**
	 * The outcome of a sign-in dialog: on success the settings key (the sign-in mode) and the
	 * token it produced; null for both otherwise.
	 */
	public interface DialogCallback {
		void onResult(boolean success, String key, String token);
	}
}
