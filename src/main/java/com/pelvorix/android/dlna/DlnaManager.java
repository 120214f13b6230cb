package com.pelvorix.android.dlna;

import app.filetask.CastNotificationManager;
import app.filetask.DlnaDevice;
import app.filetask.DlnaPlayer;
import app.filetask.PlayCallback;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.dlna.render.DlnaRenderer;
import com.pelvorix.fs.FsEntry;

/**
 * What the app's screens ask of DLNA: casting to a TV (DlnaPlayer), the device being browsed, and
 * the answer to a cast that another device sends to this phone (DlnaRenderer). The first use
 * starts the UPnP engine with both.
 */
public class DlnaManager {

    private static DlnaManager instance;

    final ESMediaPlayers mediaPlayers = new ESMediaPlayers();
    private DlnaDevice currentDevice;

    private DlnaManager() {
        DlnaRenderer.getInstance().setMediaPlayers(mediaPlayers);
        DlnaRenderer.getInstance().init(FexApplication.getInstance());
        DlnaPlayer.getInstance().init(FexApplication.getInstance());
    }

    public static synchronized DlnaManager getInstance() {
        if (instance == null) {
            instance = new DlnaManager();
        }
        return instance;
    }

    /** The device whose files are being browsed. */
    public void setCurrentDevice(DlnaDevice device) {
        this.currentDevice = device;
    }

    public DlnaDevice getCurrentDevice() {
        return currentDevice;
    }

    /** The TV this phone last cast to. */
    public DlnaDevice getConnectedDevice() {
        return DlnaPlayer.getInstance().getCurrentDevice();
    }

    public String getLocalDeviceName() {
        return com.pelvorix.dlna.core.DlnaManager.getInstance().getDeviceName();
    }

    /**
     * Plays the entry on the device; the media server hands the file to it. Once it plays, the
     * ongoing cast notification names the device.
     */
    public boolean castToDevice(DlnaDevice device, FsEntry entry, final PlayCallback callback) {
        return DlnaPlayer.getInstance().setUriAndPlay(device, entry.getPath(), new PlayCallback() {
            public void onSuccess() {
                CastNotificationManager.getInstance().showCastingDevice();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            public void onFailure() {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /** The user let the incoming cast play. */
    public void acceptConnection() {
        mediaPlayers.confirmPlay();
    }

    /** The user refused the incoming cast. */
    public void cancelConnection() {
        mediaPlayers.refusePlay();
    }
}
