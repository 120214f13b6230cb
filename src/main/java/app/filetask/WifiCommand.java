package app.filetask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Wi-Fi on and off. Where the system no longer lets apps switch Wi-Fi, the Wi-Fi panel opens
 * instead.
 */
public class WifiCommand extends ToggleCommand {
    private WifiManager wifiManager;

    public WifiCommand(Context c) {
        super(c);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void setListener(OnStateChangeListener l) {
        listener = l;
        // Wi-Fi switches some time after the request; the tile follows the broadcast
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                listener.onStateChanged(WifiCommand.this, getStatus(), state);
            }
        }, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    @Override
    public boolean isEnabled() {
        active = wifiManager.isWifiEnabled();
        return active;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (!wifiManager.setWifiEnabled(enabled)) {
            context.startActivity(new Intent(Settings.Panel.ACTION_WIFI).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public String getKey() {
        return "wifi";
    }

    @Override
    public void toggle() {
        setEnabled(!isEnabled());
    }
}
