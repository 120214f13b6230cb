package com.pelvorix.android.pop.view.utils;

import android.app.Activity;
import android.content.Intent;

import com.pelvorix.android.util.UriUtils;

import java.io.File;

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

    /**
     * Lets the user pick the app for a file whose type is not known.
     */
    public static void openAs(Activity activity, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(UriUtils.getUri(activity, new File(path)), "*/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, new File(path).getName()));
    }
}
