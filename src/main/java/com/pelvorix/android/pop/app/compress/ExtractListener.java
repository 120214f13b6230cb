package com.pelvorix.android.pop.app.compress;

/**
 * Told on the UI thread when an ExtractTask starts and when it ends.
 */
public interface ExtractListener {
	void onStart();

	void onFinish();
}
