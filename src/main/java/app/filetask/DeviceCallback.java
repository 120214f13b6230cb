/*
 * Receives device-list events. Only onDeviceAdded must be implemented; the other three do nothing
 * by default.
 */
package app.filetask;

import java.util.List;

public abstract class DeviceCallback {

    public abstract void onDeviceAdded(DlnaDevice device);

    public void onDevicesChanged(List<DlnaDevice> devices){}

    public void onDeviceRemoved(DlnaDevice paramDlnaDevice){}

    public void onDeviceUpdated(DlnaDevice device){}

}
