package app.filetask;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.dianxinos.lazyswipe.SwipeApp;

/**
 * Airplane mode state. Only the system may switch it, so a tap opens its settings and closes the
 * panel.
 */
public class AirplaneModeCommand extends ToggleCommand {
    public AirplaneModeCommand(Context c) {
        super(c);
    }

    @Override
    public boolean isEnabled() {
        active = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
        return active;
    }

    @Override
    public void setEnabled(boolean enabled) {
        context.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        SwipeApp.getInstance().dismiss(true);
    }

    @Override
    public String getKey() {
        return "air_plane";
    }

    @Override
    public void toggle() {
        setEnabled(!isEnabled());
    }
}
