/*
 * Receives the custom tabs service connect and disconnect callbacks for a TaboolaWidget and takes
 * no action on either of them.
 */
package app.filetask;

import android.content.ComponentName;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;

class CustomTabsConnection extends CustomTabsServiceConnection {

    final TaboolaWidget widget;

    CustomTabsConnection(TaboolaWidget widget) { this.widget = widget; }

    @Override
    public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
