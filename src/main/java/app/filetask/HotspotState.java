/*
 * A lazily created process-wide singleton that tracks whether the hotspot is up. Building it
 * registers a HotspotManager listener on the application context, and apEnabled stays false until
 * a broadcast reports state 13.
 */
package app.filetask;

import com.pelvorix.android.pop.FexApplication;

/**
 * @see HotspotManager
 */
public class HotspotState implements HotspotManager.StateListener {
    private boolean apEnabled;

    private HotspotState() {
        new HotspotManager(FexApplication.getInstance(), this).register();
    }

    public static HotspotState getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static boolean isHotspotEnabled() {
        return getInstance().apEnabled;
    }

    @Override
    public void onStateChanged(int state) {
        // 13: access point enabled
        apEnabled = (13 == state);
    }

    private static class InstanceHolder {
        /**
         * The holder class delays construction, and so receiver registration, until getInstance or
         * isHotspotEnabled is first called. Class initialisation runs it once.
         */
        private static final HotspotState INSTANCE = new HotspotState();
    }
}
