package app.filetask;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Screen brightness, stepped low, middle, high and, where the device has it, automatic. The state
 * is the brightness in percent, or 120 for automatic. Writing needs the "modify system settings"
 * grant; without it its settings page opens.
 */
public class BrightnessCommand extends ToggleCommand {
    private static final int AUTO = 120;
    private static final int[] LEVELS = {30, 60, 100};

    public BrightnessCommand(Context c) {
        super(c);
    }

    @Override
    public void setListener(OnStateChangeListener l) {
        listener = l;
    }

    @Override
    public int getState() {
        if (Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            return AUTO;
        }
        return (Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) * 100 + 127) / 255;
    }

    @Override
    public boolean isEnabled() {
        active = getState() == AUTO;
        return active;
    }

    @Override
    public void setEnabled(boolean enabled) {
        setStateValue(enabled ? AUTO : LEVELS[0]);
    }

    /**
     * 120 turns automatic brightness on; other values are a brightness in percent.
     */
    @Override
    public void setStateValue(int value) {
        if (!Settings.System.canWrite(context)) {
            context.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        if (value == AUTO) {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } else {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value * 255 / 100);
        }
        if (listener != null) {
            listener.onStateChanged(this, getState(), value);
        }
    }

    @Override
    public String getKey() {
        return "brightness";
    }

    /**
     * Steps to the next level above the current brightness; after high comes automatic, where the
     * device has it, and then low again.
     */
    @Override
    public void toggle() {
        int state = getState();
        for (int level : LEVELS) {
            if (state < level) {
                setStateValue(level);
                return;
            }
        }
        setStateValue(state != AUTO && DeviceCompat.isAutoBrightnessAvailable(context) ? AUTO : LEVELS[0]);
    }
}
