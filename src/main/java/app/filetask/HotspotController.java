package app.filetask;

import android.app.Activity;

import com.pelvorix.android.pop.FexApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The hotspot as the pages switch it: one HotspotManager for the app, whose state changes reach
 * the pages that listen.
 */
public class HotspotController implements HotspotManager.StateListener {

    public interface HotspotListener {
        void onHotspotStateChanged();
    }

    private static HotspotController instance;

    private final List<HotspotListener> listeners = new ArrayList<HotspotListener>();
    private HotspotManager manager;

    public static synchronized HotspotController getInstance() {
        if (instance == null) {
            instance = new HotspotController();
        }
        return instance;
    }

    private synchronized HotspotManager getManager() {
        if (manager == null) {
            manager = new HotspotManager(FexApplication.getInstance(), this);
            manager.register();
        }
        return manager;
    }

    public synchronized void addListener(HotspotListener listener) {
        getManager();
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isHotspotEnabled() {
        return HotspotState.isHotspotEnabled();
    }

    // Starts the access point with its saved configuration; Wi-Fi is switched off meanwhile.
    public void openHotspot(Activity activity) {
        getManager().applyConfiguration(getManager().getWifiConfiguration());
    }

    // Stops the access point and turns Wi-Fi back on when opening it turned Wi-Fi off.
    public void closeHotspot() {
        getManager().restoreWifiState();
    }

    // Stops listening for the state and forgets the pages.
    public synchronized void release() {
        if (manager != null) {
            manager.unregister();
            manager = null;
        }
        listeners.clear();
    }

    @Override
    public void onStateChanged(int state) {
        List<HotspotListener> copy;
        synchronized (this) {
            copy = new ArrayList<HotspotListener>(listeners);
        }
        for (HotspotListener listener : copy) {
            listener.onHotspotStateChanged();
        }
    }
}
