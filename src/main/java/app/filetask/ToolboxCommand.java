package app.filetask;

import android.content.Context;

import com.dianxinos.lazyswipe.SwipeApp;

/**
 * The tools tile's command: a tap opens the panel, whose tools row holds camera, flashlight and
 * search. It has no on state.
 */
public class ToolboxCommand extends ToggleCommand {
    public ToolboxCommand(Context c) {
        super(c);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        SwipeApp.getInstance().show();
    }

    @Override
    public String getKey() {
        return "tool_box";
    }

    @Override
    public void toggle() {
        setEnabled(true);
    }
}
