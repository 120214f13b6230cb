package app.filetask;

import android.content.Context;

/**
 * The app id under which the trending search service knows this app (string resource
 * search_buzz_app_id). An empty id turns the trending requests off.
 */
public class AppIdProvider {

    public static String getAppId(Context context) {
        return context.getString(R.string.search_buzz_app_id);
    }
}
