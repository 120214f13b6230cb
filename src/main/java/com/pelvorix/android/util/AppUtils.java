package com.pelvorix.android.util;

import android.app.Activity;
import android.content.Context;

/**
 * What the app does when the user answers its exit prompt.
 */
public class AppUtils {
	// Staying means keeping the app alive: it goes to the background instead of ending.
	public static void handleExitDeclined(Context context) {
		if (context instanceof Activity) {
			((Activity) context).moveTaskToBack(true);
		}
	}
}
