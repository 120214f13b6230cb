package app.filetask;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Mobile data on and off. Only system apps may switch it; others get the network settings.
 */
public class MobileDataCommand extends ToggleCommand {
    private TelephonyManager telephonyManager;

    public MobileDataCommand(Context c) {
        super(c);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public void setListener(OnStateChangeListener l) {
        listener = l;
    }

    @Override
    public boolean isEnabled() {
        active = DeviceCompat.isMobileDataSupported(context) && telephonyManager.isDataEnabled();
        return active;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (!DeviceCompat.isMobileDataSupported(context)) {
            return;
        }
        try {
            telephonyManager.setDataEnabled(enabled);
            if (listener != null) {
                listener.onStateChanged(this, getStatus(), enabled ? 1 : 0);
            }
        } catch (SecurityException e) {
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
