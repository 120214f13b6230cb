package app.filetask;

import android.content.Context;

import com.dianxinos.lazyswipe.SwipeApp;

/**
 * The settings tile's command: a tap opens the panel's settings menu. It has no on state.
 */
public class SwipeSettingCommand extends ToggleCommand {
    public SwipeSettingCommand(Context c) {
        super(c);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        SwipeApp.getInstance().showSettings();
    }

    @Override
    public String getKey() {
        return "swipe_setting";
    }

    @Override
    public void toggle() {
        setEnabled(true);
    }
}
