package app.filetask;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

/**
 * Mobile data on and off, through the connectivity service's hidden calls (MobileDataController).
 * Where the system has none that switches it, the network settings open.
 */
public class MobileDataCommand extends ToggleCommand {
    private ConnectivityManager connectivityManager;

    public MobileDataCommand(Context c) {
        super(c);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void setListener(OnStateChangeListener l) {
        listener = l;
    }

    @Override
    public boolean isEnabled() {
        active = DeviceCompat.isMobileDataSupported(context) && MobileDataController.isMobileDataEnabled(connectivityManager);
        return active;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (!DeviceCompat.isMobileDataSupported(context)) {
            return;
        }
        if (MobileDataController.setMobileDataEnabled(connectivityManager, enabled)) {
            if (listener != null) {
                listener.onStateChanged(this, getStatus(), enabled ? 1 : 0);
            }
        } else {
            context.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public String getKey() {
        return "mobile_data";
    }

    @Override
    public void toggle() {
        setEnabled(!isEnabled());
    }
}
