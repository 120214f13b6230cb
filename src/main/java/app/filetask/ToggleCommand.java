/*
 * Base for quick-toggle commands: subclasses supply isEnabled, setEnabled, getKey and toggle, and
 * the base maps integer state values onto them.
 */
package app.filetask;

import android.content.Context;

import com.dianxinos.lazyswipe.SwipeApp;

/**
 * 快速开关命令抽象
 * 定义一个快速开关命令需要的接口
 */
public abstract class ToggleCommand {
    /**
     * Computed once at class load from the global SwipeApp context, so SwipeApp must be set up
     * first; the limits are 6 and 7 when auto brightness is available, otherwise 2 and 6.
     */
    public final static int smallLimit = DeviceCompat.isAutoBrightnessAvailable(SwipeApp.getInstance().getContext()) ? 6 : 2;
    public final static int largeLimit = DeviceCompat.isAutoBrightnessAvailable(SwipeApp.getInstance().getContext()) ? 7 : 6;

    protected boolean active;
    protected OnStateChangeListener listener;
    protected Context context;
    protected boolean requested = false;

    public ToggleCommand(Context c) {
        // Keeps the application context, so a command does not hold on to the Context passed in.
        context = c.getApplicationContext();
    }

    public int normalize(int value) {
        return value;
    }

    public int getStatus() {
        isEnabled();

        return active ? 1 : 0;
    }

    /**
     * 非 0 值表示开启
     */
    public void setStateValue(int v) {
        setEnabled(v != 0);
    }

    public int getState() {
        return getStatus();
    }

    public abstract boolean isEnabled();

    public abstract void setEnabled(boolean boolean_);

    public abstract String getKey();

    public abstract void toggle();

    /**
     * 配置命令
     * 使能状态改变回调监听
     *
     * @param listener
     */
    public void setListener(OnStateChangeListener listener) {
    }

    public interface OnStateChangeListener {
        void onStateChanged(ToggleCommand c, int state, int value);
    }

}
