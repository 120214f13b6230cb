/*
 * Singleton listener that stores a search status code and message through SearchSettings; the
 * package enter and leave callbacks from TopAppMonitor do nothing. Double-checked locking on the
 * volatile field creates the instance once, keeping the application context of the first caller.
 */
package app.filetask;

import android.content.Context;

public class SearchSettingsListener implements TopAppMonitor.PackageListener{

    private static volatile SearchSettingsListener instance = null;

    private Context context;
    private SearchSettingsListener(Context context) {this.context = context; }

    public static SearchSettingsListener getInstance(Context context) {
        if (instance == null) {
            synchronized (SearchSettingsListener.class) {
                if (instance == null) {
                    instance = new SearchSettingsListener(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void onSearchStatus(int statusCode, String statusMessage) {
        SearchSettings.saveStatusCode(this.context, statusCode);
        SearchSettings.saveStatusMessage(this.context, statusMessage);
    }

    @Override
    public void onPackagesLeft(String[] packageNames) {

    }

    @Override
    public void onPackagesEntered(String[] packageNames) {

    }
}
