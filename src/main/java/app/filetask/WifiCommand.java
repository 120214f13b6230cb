package app.filetask;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * Wi-Fi on and off, through the Wi-Fi monitor. Where the system no longer lets apps switch Wi-Fi,
 * the Wi-Fi panel opens instead.
 */
public class WifiCommand extends ToggleCommand implements WifiStateMonitor.WifiStateListener {
    private WifiManager wifiManager;
    private WifiStateMonitor monitor;

    public WifiCommand(Context c) {
        super(c);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        monitor = new WifiStateMonitor(context, this);
    }

    @Override
    public void setListener(OnStateChangeListener l) {
        listener = l;
        // Wi-Fi switches some time after the request; the tile follows the monitor's broadcasts
        monitor.register();
    }

    /**
     * The monitor's codes: 1 or 4 for a request the system took, then the states it reports.
     */
    @Override
    public void onWifiState(int code) {
        requested = requested || code == 1 || code == 4;
        if (listener != null) {
            listener.onStateChanged(this, getStatus(), code);
        }
    }

    @Override
    public boolean isEnabled() {
        active = wifiManager.isWifiEnabled();
        return active;
    }

    @Override
    public void setEnabled(boolean enabled) {
        requested = false;
        monitor.setWifiEnabled(enabled);
        if (!requested) {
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
