package app.filetask;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * A row of the swipe settings menu. Types: 0 row with arrow and summary, 1 indicator, 2 control
 * with summary, 3 switch tied to the main switch.
 */
public abstract class SettingItem {
    protected Context context;

    public SettingItem(Context context) {
        this.context = context;
    }

    public abstract int getType();

    public abstract String getTitle();

    public abstract String getSubtitle();

    public abstract void onClick(Context context, BaseAdapter adapter, View view);

    /**
     * Rows work only while swipe is on.
     */
    public boolean isEnabled() {
        return AppSettings.getInstance().isSwipeEnabled();
    }

    /**
     * True while the row carries the "new" badge.
     */
    public boolean isAvailable() {
        return false;
    }
}
