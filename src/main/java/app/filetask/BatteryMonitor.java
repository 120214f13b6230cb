package app.filetask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the battery broadcasts while listeners are registered, and remembers where the current
 * charge started so that the time left can be worked out.
 */
public class BatteryMonitor {

    public interface BatteryListener {
        void onBatteryInfoChanged(BatteryStatus status);
    }

    public static class BatteryStatus {
        /** Charge in percent. */
        public int level;
        /** Power source, BatteryManager.BATTERY_PLUGGED_*; 0 on battery. */
        public int status;
        /** elapsedRealtime of the reading. */
        public long time;
    }

    private static BatteryMonitor instance;
    private final Context context;
    private final List<BatteryListener> listeners = new ArrayList<BatteryListener>();
    private BatteryStatus status;
    private BatteryStatus chargeStart;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update(intent);
            for (BatteryListener listener : new ArrayList<BatteryListener>(listeners)) {
                listener.onBatteryInfoChanged(status);
            }
        }
    };

    private BatteryMonitor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BatteryMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new BatteryMonitor(context);
        }
        return instance;
    }

    /** The last reading, taken from the sticky broadcast when nothing is registered. */
    public BatteryStatus getStatus() {
        if (listeners.isEmpty()) {
            Intent sticky = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (sticky != null) {
                update(sticky);
            }
        }
        return status;
    }

    /** The first reading of the current charge, or null on battery. */
    public BatteryStatus getChargeStart() {
        getStatus();
        return chargeStart;
    }

    public void register(BatteryListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (listeners.size() == 1) {
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    public void unregister(BatteryListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context.unregisterReceiver(receiver);
        }
    }

    private void update(Intent intent) {
        BatteryStatus s = new BatteryStatus();
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        s.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / (scale > 0 ? scale : 100);
        s.status = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        s.time = SystemClock.elapsedRealtime();
        if (s.status == 0) {
            chargeStart = null;
        } else if (chargeStart == null || s.level < chargeStart.level) {
            chargeStart = s;
        }
        status = s;
    }
}
