/*
 * Info item that tracks the battery level pushed by BatteryMonitor. Adding a listener registers
 * the item with the monitor and removing one unregisters it, while each changed level is cached
 * and announced through notifyChanged.
 */
package app.filetask;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lemon.sweetcandy.R;

public class BatteryInfoItem extends InfoItem implements BatteryMonitor.BatteryListener {

    public BatteryInfoItem(Context context) {
        super(context);
    }

    /**
     * Starts below any real level, so the first status that reports a real level counts as a
     * change.
     */
    private int batteryLevel = Integer.MIN_VALUE;

    @Override
    public void addListener(OnInfoChangedListener listener) {
        super.addListener(listener);
        BatteryMonitor.getInstance(context).register(this);
    }

    @Override
    public void onBatteryInfoChanged(BatteryMonitor.BatteryStatus status) {
        if (status != null && batteryLevel != status.level) {
            batteryLevel = status.level;
            notifyChanged();
        }
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public String getKey() {
        return InfoItemManager.KEY_BATTERY;
    }

    @Override
    public void removeListener(OnInfoChangedListener listener) {
        super.removeListener(listener);
        BatteryMonitor.getInstance(context).unregister(this);
    }

    @Override
    public void refresh() {
    }

    @Override
    public int getPercent() {
        // Reports 0 until a positive level has arrived, e.g. the initial Integer.MIN_VALUE maps to
        // 0.
        return batteryLevel > 0 ? batteryLevel : 0;
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.info_area_battery_title);
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

}
