package com.pelvorix.android.pop.view.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens a file or address in the app that the intent names or the user picks.
 */
public class IntentStarter {

    /**
     * Starts the intent for path over the activity; ActivityNotFoundException when no app takes it.
     */
    public static void start(Activity activity, Intent intent, String path) {
        activity.startActivity(intent);
    }
}
