/*
 * Singleton that drives a renderer's AVTransport service through UPnP actions run by DlnaManager.
 * setUriAndPlay sends SetAVTransportURI and, for non-companion devices, follows it with Play; stop
 * sends Stop; startPolling queries the transport state. Results reach a PlayCallback posted to the
 * main thread. Transport state is cached on each DlnaDevice and pushed back to DlnaManager when it
 * changes. Delayed re-checks use the device's select runnable on a private HandlerThread. Local
 * paths are served by a MediaServerProvider that starts when the service starts.
 */
package app.filetask;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.pelvorix.dlna.core.BaseDlnaService;
import com.pelvorix.dlna.core.DlnaManager;

import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.support.avtransport.callback.GetTransportInfo;
import org.jupnp.support.avtransport.callback.Play;
import org.jupnp.support.avtransport.callback.SetAVTransportURI;
import org.jupnp.support.avtransport.callback.Stop;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportState;

/**
 * The type Dlna player.
 * <p>
 * DlnaPlayer
 */
public class DlnaPlayer extends BaseDlnaService {

    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * built player.
     */
    private static volatile DlnaPlayer instance;

    /**
     * Holds the last device passed to setUriAndPlay; DlnaRegistryListener reads it to keep the
     * same instance when that device is seen again.
     */
    private DlnaDevice currentDevice;

    /**
     * Runs on refreshThread and carries the delayed select runnables and the media server start.
     */
    private Handler refreshHandler;
    /**
     * Uses the main looper, so PlayCallback methods run on the main thread whatever thread
     * delivers the UPnP result.
     */
    private Handler mainHandler;

    private HandlerThread refreshThread;
    private MediaServerProvider mediaServerProvider;

    /**
     * Does nothing for a null callback; otherwise posts onSuccess to the main thread.
     */
    private void notifySuccess(final PlayCallback paramPlayCallback) {
        if (paramPlayCallback == null) {
            return;
        }
        this.mainHandler.post(new Runnable() {
            public void run() {
                if (paramPlayCallback != null) {
                    paramPlayCallback.onSuccess();
                }
            }
        });
    }

    /**
     * Writes the state and calls addRemoteDevice only on a real change, so repeated polls with the
     * same state cause no further calls.
     */
    private void updateTransportState(DlnaDevice paramDlnaDevice, TransportState paramTransportState) {
        if (paramDlnaDevice.getTransportState() != paramTransportState) {
            paramDlnaDevice.setTransportState(paramTransportState);
            DlnaManager.getInstance().addRemoteDevice(paramDlnaDevice);
        }
    }

    private void notifyFailure(final PlayCallback paramPlayCallback) {
        if (paramPlayCallback == null) {
            return;
        }
        this.mainHandler.post(new Runnable() {
            public void run() {
                if (paramPlayCallback != null) {
                    paramPlayCallback.onFailure();
                }
            }
        });
    }

    /**
     * Starts the refresh thread, which happens once per process through getInstance.
     */
    private DlnaPlayer() {
        refreshThread = new HandlerThread("dlnaRefreshState");
        refreshThread.start();
        this.refreshHandler = new Handler(this.refreshThread.getLooper());
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static DlnaPlayer getInstance() {
        if (instance == null) {
            synchronized (DlnaPlayer.class) {
                if (instance == null) {
                    instance = new DlnaPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * Sets media server provider.
     *
     * @param paramMediaServerProvider the param media server provider
     */
    public void setMediaServerProvider(MediaServerProvider paramMediaServerProvider) {
        this.mediaServerProvider = paramMediaServerProvider;
    }

    /**
     * Start polling boolean.
     *
     * @param currentDevice the current device
     * @return the boolean
     */
    public boolean startPolling(final DlnaDevice currentDevice) {
        // Returns false and sends nothing for a null device or one without AVTransport. A true
        // result only means the query was issued.
        if (currentDevice == null) {
            return false;
        }
        Service avTransportService = currentDevice.getDevice().findService(new UDAServiceType("AVTransport"));
        if (avTransportService == null) {
            DlnaLog.error("avTransportService is null, this device not support!");
            return false;
        }
        GetTransportInfo paramGetTransportInfo = new GetTransportInfo(avTransportService) {

            @Override
            public void failure(ActionInvocation paramActionInvocation, UpnpResponse paramUpnpResponse,
                                String paramString) {
                DlnaLog.debug("getTransportInfo failure, " + paramString);
                // Any query failure is treated as stopped and cancels the pending re-check.
                updateTransportState(currentDevice, TransportState.STOPPED);
                refreshHandler.removeCallbacks(currentDevice.getSelectRunnable());
                // A null response means the failure had no UPnP reply behind it, so device
                // discovery is refreshed.
                if (paramUpnpResponse == null) {
                    DlnaManager.getInstance().refresh();
                }
            }

            @Override
            public void received(ActionInvocation invocation, TransportInfo paramTransportInfo) {
                DlnaLog.debug("getTransportInfo success, state = " + paramTransportInfo.getCurrentTransportState());
                TransportState localTransportState = paramTransportInfo.getCurrentTransportState();
                updateTransportState(currentDevice, localTransportState);
                // While the renderer is not stopped, the select runnable is posted again 5 s
                // later; a STOPPED reply ends the schedule.
                if (localTransportState == TransportState.STOPPED) {
                    refreshHandler.removeCallbacks(currentDevice.getSelectRunnable());
                } else {
                    refreshHandler.postDelayed(currentDevice.getSelectRunnable(), 5000L);
                }
            }
        };
        DlnaManager.getInstance().execute(paramGetTransportInfo);
        return true;
    }

    /**
     * Play boolean.
     *
     * @param currentDevice the current device
     * @param callBack      the call back
     * @return the boolean
     */
    public boolean play(final DlnaDevice currentDevice, final PlayCallback callBack) {
        // Early failures go to the callback as well as to the return value, so callers can rely on
        // either one.
        if (currentDevice == null) {
            notifyFailure(callBack);
            return false;
        }
        Service avTransportService = currentDevice.getDevice().findService(new UDAServiceType("AVTransport"));
        // A missing provider is reported the same way as a missing AVTransport service.
        if ((avTransportService == null) || (mediaServerProvider == null)) {
            DlnaLog.error("avTransportService is null, this device not support!");
            notifyFailure(callBack);
            return false;
        }
        Play paramPlay = new Play(avTransportService) {
            public void failure(ActionInvocation paramActionInvocation, UpnpResponse paramUpnpResponse,
                                String paramString) {
                DlnaLog.debug("play failure, " + paramString);
                // Only a failure without a response cancels polling and refreshes discovery; a
                // UPnP error reply just reports failure.
                if (paramUpnpResponse == null) {
                    refreshHandler.removeCallbacks(currentDevice.getSelectRunnable());
                    DlnaManager.getInstance().refresh();
                }
                notifyFailure(callBack);
            }

            public void success(ActionInvocation paramActionInvocation) {
                super.success(paramActionInvocation);
                DlnaLog.debug("play success");
                updateTransportState(currentDevice, TransportState.PLAYING);
                notifySuccess(callBack);
            }
        };
        DlnaManager.getInstance().execute(paramPlay);
        return true;
    }

    /**
     * Set uri and play boolean.
     *
     * @param currentDevice the current device
     * @param url           the url
     * @param callBack      the call back
     * @return the boolean
     */
    public boolean setUriAndPlay(final DlnaDevice currentDevice, String url, final PlayCallback callBack) {
        // The device is recorded before the null check, so a null argument also clears the current
        // device.
        this.setCurrentDevice(currentDevice);
        if (currentDevice == null) {
            notifyFailure(callBack);
            return false;
        }
        // Stores the raw url on the device; the renderer receives the built and encoded form.
        currentDevice.setUri(url);

        Service avTransportService = currentDevice.getDevice().findService(new UDAServiceType("AVTransport"));
        if ((avTransportService == null) || (mediaServerProvider == null)) {
            DlnaLog.error("avTransportService is null, this device not support!");
            notifyFailure(callBack);
            return false;
        }
        // The URI comes from buildUrl, and the third argument is built by NetworkHelper from the
        // renderer UDN.
        SetAVTransportURI setAVTransportURI = new SetAVTransportURI(avTransportService,
                DlnaPlayer.getInstance().buildUrl(url),
                NetworkHelper.buildDeviceQuery(1, NetworkHelper.getRendererUdn().getIdentifierString())) {
            public void failure(ActionInvocation paramActionInvocation, UpnpResponse paramUpnpResponse,
                                String paramString) {
                if (paramUpnpResponse == null) {
                    DlnaManager.getInstance().refresh();
                }
                DlnaLog.debug("SetAVTransportURI failure, s = " + paramString);
                // Sets STOPPED directly, so unlike updateTransportState, the device is not
                // re-added to DlnaManager here.
                currentDevice.setTransportState(TransportState.STOPPED);
                refreshHandler.removeCallbacks(currentDevice.getSelectRunnable());
                notifyFailure(callBack);
            }

            public void success(ActionInvocation paramActionInvocation) {
                super.success(paramActionInvocation);
                DlnaLog.debug("SetAVTransportURI success");
                // Success of the URI step already marks the device PLAYING and starts the 5 s
                // polling schedule.
                updateTransportState(currentDevice, TransportState.PLAYING);
                refreshHandler.postDelayed(currentDevice.getSelectRunnable(), 5000L);
                // Non-companion devices get an explicit Play, whose own callbacks report to the
                // caller; companion devices report success at this point.
                if (!currentDevice.isCompanionDevice()) {
                    play(currentDevice, callBack);
                } else {
                    notifySuccess(callBack);
                }
            }
        };
        DlnaManager.getInstance().execute(setAVTransportURI);
        return true;
    }

    /**
     * Build url string.
     *
     * @param path the param string
     * @return the string
     */
    public String buildUrl(String path) {
        // Treats paths starting with "/" as local files and gives them a URL on the local address.
        // The provider's port is used, or 8191 when no provider is set. Any other string passes
        // through unchanged, and both forms go through NetworkHelper.encodeUrl.
        StringBuilder url = new StringBuilder();
        if (path.startsWith("/")) {
            String localAddress = DlnaManager.getInstance().getLocalAddress();
            if (this.mediaServerProvider != null) {
                url.append(this.mediaServerProvider.buildUrl(localAddress, path));
            } else {
                url.append("http://").append(localAddress).append(":")
                        .append(8191).append(path);
            }
        } else {
            url.append(path);
        }
        return NetworkHelper.encodeUrl(url.toString());
    }

    /**
     * Sets current device.
     *
     * @param currentDevice the current device
     */
    public void setCurrentDevice(DlnaDevice currentDevice) {
        this.currentDevice = currentDevice;
    }

    /**
     * Stop boolean.
     *
     * @param currentDevice the current device
     * @param callBack      the call back
     * @return the boolean
     */
    public boolean stop(final DlnaDevice currentDevice, final PlayCallback callBack) {
        if (currentDevice == null) {
            notifyFailure(callBack);
            return false;
        }
        // Polling is cancelled and STOPPED is set before the action is sent, so the local state
        // reads stopped even if Stop fails or AVTransport is missing.
        refreshHandler.removeCallbacks(currentDevice.getSelectRunnable());
        updateTransportState(currentDevice, TransportState.STOPPED);
        Service avTransportService = currentDevice.getDevice().findService(new UDAServiceType("AVTransport"));
        if (avTransportService == null) {
            DlnaLog.error("avTransportService is null, this device not support!");
            notifyFailure(callBack);
            return false;
        }
        Stop paramStop = new Stop(avTransportService) {
            @Override
            public void failure(ActionInvocation paramActionInvocation, UpnpResponse paramUpnpResponse, String paramString) {
                DlnaLog.debug("stop failure, " + paramString);
                notifyFailure(callBack);
            }

            @Override
            public void success(ActionInvocation paramActionInvocation) {
                super.success(paramActionInvocation);
                DlnaLog.debug("stop success");
                notifySuccess(callBack);
            }
        };
        DlnaManager.getInstance().execute(paramStop);
        return true;
    }

    @Override
    public void onServiceStarted() {
        // Starting the service brings up the media server that serves local-file URLs.
        startMediaServer();
    }

    @Override
    public void onServiceStopped() {

    }

    /**
     * Start media server.
     */
    public void startMediaServer() {
        // Runs on the refresh thread and creates a default provider only if none was set. The
        // boolean from startServer is ignored, and exceptions are logged, not thrown.
        refreshHandler.post(new Runnable() {
            public void run() {
                try {
                    if (mediaServerProvider == null) {
                        mediaServerProvider = new DefaultMediaServerProvider();
                    }
                    mediaServerProvider.startServer();
                } catch (Exception localException) {
                    DlnaLog.error(localException.toString());
                }
            }
        });
    }

    /**
     * Get current device dlna device.
     *
     * @return the current dlna device
     */
    public DlnaDevice getCurrentDevice() {
        return currentDevice;
    }

    /**
     * The order is: initialise DlnaManager with the context, register this player as its callback,
     * then start the engine.
     */
    public void init(Context context) {
        DlnaManager.getInstance().init(context);
        DlnaManager.getInstance().addCallback(this);
        DlnaManager.getInstance().startEngine();
    }
}
