/*
 * Process-wide holder for the UPnP service. init stores the application context, and startEngine
 * binds DlnaUpnpService. The ServiceConnection then stores the binder, notifies every registered
 * BaseDlnaService and attaches the shared registry listener, which collects remote devices for
 * device listeners. Once bound, startEngine starts each callback directly instead of binding.
 * connectionState tracks this cycle, and init must run before startEngine and again after a
 * disconnect. Searches and actions are skipped, and findDevice returns null, until the service is
 * bound.
 */
package com.pelvorix.dlna.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.filetask.DeviceCallback;
import app.filetask.DlnaDevice;
import app.filetask.DlnaLog;
import app.filetask.DlnaRegistryListener;
import app.filetask.NetworkHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpService;
import org.jupnp.controlpoint.ActionCallback;
import org.jupnp.model.meta.Device;
import org.jupnp.model.types.UDN;
import org.jupnp.registry.Registry;
import org.jupnp.transport.spi.NetworkAddressFactory;

public class DlnaManager {

    private static volatile DlnaManager instance = null;

    /**
     * Set only when the bind completes in onServiceConnected and null before that, so callers
     * check it before use.
     */
    private AndroidUpnpService upnpService;
    private final ServiceConnection serviceConnection;
    /**
     * One listener for the life of the manager. It is attached to the registry on each bind and
     * keeps the device list that getRemoteDevices returns and that device listeners are told
     * about.
     */
    private final DlnaRegistryListener registryListener = new DlnaRegistryListener();
    private Registry registry;

    private Context appContext;
    /**
     * Copy-on-write, so the service callbacks can iterate while another thread adds a callback.
     */
    private final List<BaseDlnaService> callbacks = new CopyOnWriteArrayList<BaseDlnaService>();
    private ConnectivityReceiver connectivityReceiver;

    private int connectionState = -1;// -1=unbound 0=initted 1=binding 2=binded

    private DlnaManager() {
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                DlnaLog.info("DLNA onServiceConnected");

                // Callbacks are told before bindRegistry runs; an exception from any of them is
                // printed and leaves the registry listener unattached.
                try {
                    upnpService = (AndroidUpnpService) service;
                    connectionState = 2;
                    for (BaseDlnaService callback : callbacks)
                        callback.onServiceConnected(name, service);

                    bindRegistry();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                DlnaLog.info("DLNA onServiceDisconnected");
                // With the state back at -1, startEngine throws until init is called again, since
                // init resets the state from -1.
                connectionState = -1;
                for (BaseDlnaService callback : callbacks)
                    callback.onServiceDisconnected(name);
            }
        };
    }

    /**
     * Double-checked lazy singleton; the volatile field makes the constructed instance visible to
     * threads that skip the lock.
     */
    public static DlnaManager getInstance() {

        if (instance == null) {

            synchronized (DlnaManager.class) {
                if (instance == null) {
                    instance = new DlnaManager();
                }
            }

        }

        return instance;
    }

    /**
     * Attaches the listener first, then seeds it with remote devices the registry already holds,
     * then searches without clearing, so devices found before the bind are kept.
     */
    private void bindRegistry()
    {
        registry = upnpService.getRegistry();
        registry.addListener(registryListener);

        this.registryListener.addDevices(registry.getRemoteDevices());

        searchDevices(false);
    }

    /**
     * Returns null for a null UDN or before any bind; the true flag limits the registry lookup to
     * root devices.
     */
    public Device findDevice(String udn)
    {
        Device device = null;
        if(udn != null)
        {
            if(registry != null)
                device = registry.getDevice(UDN.valueOf(udn), true);
        }

        return device;
    }

    public void init(Context context) {

        // Runs only on first use or after a disconnect, so a second init while binding or bound
        // does not reset the state.
        if (connectionState == -1 || this.appContext == null) {
            this.connectionState = 0;
            this.appContext = context.getApplicationContext();
            NetworkHelper.refreshNetwork(this.appContext, true);
        }
    }

    public void addCallback(BaseDlnaService callback) {

        // Duplicates are ignored, so a callback is notified once per event even if added
        // repeatedly.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void addDeviceListener(DeviceCallback callback) {
        registryListener.addListener(callback);
    }

    public void addRemoteDevice(DlnaDevice device){
        if(registryListener != null){
            registryListener.notifyDeviceUpdated(device);
        }
    }

    public void removeDeviceListener(DeviceCallback callback) {
        registryListener.removeListener(callback);
    }

    public AndroidUpnpService getUpnpService() {
        return upnpService;
    }

    /**
     * Used by ConnectivityReceiver: stale remote devices are cleared before searching on the
     * possibly changed network.
     */
    public void refresh() {
        searchDevices(true);
    }

    /**
     * The action is silently dropped while no service is bound.
     */
    public void execute(ActionCallback callback) {

        if (upnpService != null) {
            upnpService.getControlPoint().execute(callback);
        }
    }

    public List<DlnaDevice> getRemoteDevices() {

        return registryListener.getDevices();
    }

    /**
     * Clearing and searching have separate guards. With clearRemote true but no network, devices
     * are still removed and no search is sent. The search passes 2 as the MX seconds.
     */
    public void searchDevices(boolean clearRemote) {
        if (clearRemote && upnpService != null) {
            upnpService.getRegistry().removeAllRemoteDevices();
        }

        if (upnpService != null && NetworkHelper.isNetworkAvailable()) {
            upnpService.getControlPoint().search(2);
        }
    }

    /**
     * Example: after init (state 0), the first call binds the service, sets state 1 and registers
     * the connectivity receiver. Once onServiceConnected has set state 2, a later call skips
     * binding and calls start on each callback. Before init, or after a disconnect, it throws.
     */
    public void startEngine() {

        synchronized (this) {

            DlnaLog.info("DLNA : startEngine");

            if (appContext == null || connectionState == -1) {
                throw new IllegalArgumentException("please init first!!");
            } else {

                if (upnpService == null || connectionState != 2) {

                    connectionState = 1;

                    Intent intent = new Intent(appContext, DlnaUpnpService.class);

                    appContext.bindService(intent, serviceConnection,
                            Context.BIND_AUTO_CREATE);

                    if (connectivityReceiver == null) {
                        // Created once, on the application context, so repeated binds do not stack
                        // receivers.
                        connectivityReceiver = ConnectivityReceiver.create(appContext);
                    }
                } else if (connectionState == 2) {
                    for (BaseDlnaService callback : callbacks) {
                        callback.start();
                    }
                }
            }
        }
    }

    /**
     * Asks the service configuration for its bind addresses and returns the first one. With no
     * service, no addresses or any exception, it falls back to NetworkHelper.getLocalIp().
     */
    public String getLocalAddress() {

        try {

            if (upnpService != null && upnpService.get() != null) {

                UpnpService service = upnpService.get();
                UpnpServiceConfiguration configuration = service
                        .getConfiguration();
                NetworkAddressFactory networkAddress = configuration
                        .createNetworkAddressFactory();

                return networkAddress.getBindAddresses().next().getHostAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return NetworkHelper.getLocalIp();
    }

    public String getDeviceName(){
        return NetworkHelper.getDeviceName();
    }
}
