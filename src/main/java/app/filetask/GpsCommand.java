package app.filetask;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.dianxinos.lazyswipe.SwipeApp;

/**
 * GPS state. Apps cannot switch location, so a tap opens the location settings and closes the
 * panel.
 */
public class GpsCommand extends ToggleCommand {
    private LocationManager locationManager;

    public GpsCommand(Context c) {
        super(c);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public boolean isEnabled() {
        active = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return active;
    }

    @Override
    public void setEnabled(boolean enabled) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        SwipeApp.getInstance().dismiss(true);
    }

    @Override
    public String getKey() {
        return "gps";
    }

    @Override
    public void toggle() {
        setEnabled(!isEnabled());
    }
}
