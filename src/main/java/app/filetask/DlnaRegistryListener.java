/*
 * Bridges the UPnP registry to app callbacks. Remote add, update and remove events keep a list of
 * DlnaDevice wrappers up to date. Each change is announced on the main thread, first as the
 * specific event and then as onDevicesChanged with the whole list. Both lists are
 * CopyOnWriteArrayLists, so listeners can iterate while the registry thread modifies them, and
 * listeners receive the live device list itself.
 */
package app.filetask;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.registry.Registry;
import org.jupnp.registry.RegistryListener;

/**
 * The type Dlna registry listener.
 * <p>
 * DlnaRegistryListener
 */
public class DlnaRegistryListener implements RegistryListener {

    private final List<DeviceCallback> listeners;
    private final List<DlnaDevice> devices;
    private final Handler handler;

    /**
     * Every notification goes through the main-looper handler, where posts from one thread run in
     * the order they were made.
     */
    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    private void notifyDevicesChanged() {
        post(new Runnable() {
            public void run() {
                if (listeners != null) {
                    for (DeviceCallback listener : listeners) {
                        if (listener != null) {
                            listener.onDevicesChanged(devices);
                        }
                    }
                }
            }
        });
    }

    public DlnaRegistryListener() {
        listeners = new CopyOnWriteArrayList<DeviceCallback>();
        devices = new CopyOnWriteArrayList<DlnaDevice>();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Gets devices.
     *
     * @return the devices
     */
    public List<DlnaDevice> getDevices() {
        // Returns the live list, which keeps changing as devices come and go.
        return devices;
    }

    /**
     * Add listener.
     *
     * @param listener the listener
     */
    public void addListener(DeviceCallback listener) {
        // A callback already present by equals is not added again, so it gets one notification per
        // event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Notify device updated.
     *
     * @param device the device
     */
    public void notifyDeviceUpdated(final DlnaDevice device) {
        post(new Runnable() {
            public void run() {
                if (listeners != null && device != null) {
                    for (DeviceCallback listener : listeners) {
                        if (listener != null) {
                            listener.onDeviceUpdated(device);
                        }
                    }
                }
            }
        });
        // Posted after the update event, so listeners see onDeviceUpdated before onDevicesChanged.
        notifyDevicesChanged();
    }

    /**
     * Add devices.
     *
     * @param paramCollection the param collection
     */
    public void addDevices(Collection<RemoteDevice> paramCollection) {
        // Appends one new wrapper per remote device without checking for existing entries; a null
        // collection is ignored.
        if (paramCollection != null) {
            synchronized (devices) {
                for (RemoteDevice remoteDevice : paramCollection) {
                    devices.add(new DlnaDevice(remoteDevice));
                }
            }
        }
    }

    @Override
    public void afterShutdown() {
        DlnaLog.debug("afterShutdown");
    }

    @Override
    public void beforeShutdown(Registry registry) {
        DlnaLog.debug("beforeShutdown");
        // Empties the list on registry shutdown without notifying listeners.
        devices.clear();
    }

    @Override
    public void localDeviceAdded(Registry registry, LocalDevice localDevice) {
        DlnaLog.debug("localDeviceAdded : " + localDevice.getDisplayString());
    }

    @Override
    public void localDeviceRemoved(Registry registry, LocalDevice localDevice) {
        DlnaLog.debug("localDeviceRemoved : " + localDevice.getDisplayString());
    }

    @Override
    public void remoteDeviceAdded(Registry registry, RemoteDevice remoteDevice) {
        DlnaLog.debug("remoteDeviceAdded : " + remoteDevice.getDisplayString());
        // Reuses the player's current device when it is equal, so the object the player holds gets
        // the fresh RemoteDevice instead of being replaced.
        DlnaDevice currentDevice = DlnaPlayer.getInstance().getCurrentDevice();
        DlnaDevice dlnaDevice = new DlnaDevice(remoteDevice);

        if (currentDevice != null && currentDevice.equals(dlnaDevice)) {
            currentDevice.setDevice(remoteDevice);
        } else {
            currentDevice = dlnaDevice;
        }
        // indexOf and add run under one lock, so two concurrent adds of an equal device cannot
        // both insert it. An existing entry is updated in place, and that stored entry is what
        // listeners receive.
        synchronized (devices) {
            int index = devices.indexOf(currentDevice);
            if (index == -1) {
                devices.add(currentDevice);
            } else {
                currentDevice = devices.get(index);
                currentDevice.setDevice(remoteDevice);
            }
            final DlnaDevice addedDevice = currentDevice;
            post(new Runnable() {
                public void run() {
                    if (listeners != null && addedDevice != null) {
                        for (DeviceCallback listener : listeners) {
                            if (listener != null) {
                                listener.onDeviceAdded(addedDevice);
                            }
                        }
                    }
                }
            });
            notifyDevicesChanged();
        }
    }

    @Override
    public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice remoteDevice, Exception exception) {
        DlnaLog.debug("remoteDeviceDiscoveryFailed : " + remoteDevice.getDisplayString());
    }

    @Override
    public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice remoteDevice) {
        DlnaLog.debug("remoteDeviceDiscoveryStarted : " + remoteDevice.getDisplayString());
    }

    @Override
    public void remoteDeviceRemoved(Registry registry, RemoteDevice remoteDevice) {
        DlnaLog.debug("remoteDeviceRemoved : " + remoteDevice.getDisplayString());
        // A new wrapper is built only to remove the stored one by equals; listeners get this new
        // wrapper, not the stored instance.
        final DlnaDevice dlnaDevice = new DlnaDevice(remoteDevice);
        devices.remove(dlnaDevice);
        post(new Runnable() {
            public void run() {
                if ((listeners != null) && (dlnaDevice != null)) {
                    for (DeviceCallback listener : listeners) {
                        if (listener != null) {
                            listener.onDeviceRemoved(dlnaDevice);
                        }
                    }
                }
            }
        });
        notifyDevicesChanged();
    }

    @Override
    public void remoteDeviceUpdated(Registry registry, RemoteDevice remoteDevice) {
        DlnaLog.debug("remoteDeviceUpdated device = " + remoteDevice.getDisplayString());
        // Reuses the add path, so an updated device arrives at listeners as onDeviceAdded while
        // its stored entry is refreshed, not duplicated.
        remoteDeviceAdded(registry, remoteDevice);
    }

    /**
     * Remove listener.
     *
     * @param paramDeviceListener the param device listener
     */
    public void removeListener(DeviceCallback paramDeviceListener) {
        listeners.remove(paramDeviceListener);
    }
}
