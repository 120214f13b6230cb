package com.pelvorix.android.util;

import android.content.Context;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.IntentLauncher;

/**
 * Opens the app's help pages in the browser.
 */
public class HelpUtils {
	public static void showHelp(Context context) {
		IntentLauncher.openUrl(context, context.getString(R.string.help_url));
	}
}
