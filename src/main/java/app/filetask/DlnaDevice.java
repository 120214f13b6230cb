/*
 * Wraps a jUPnP RemoteDevice together with the last URI sent to it and its playback state.
 * Equality, hash code and ordering all come from the wrapped device, and ordering uses the UDN
 * string. The state starts as STOPPED and is changed only through setTransportState. getPlayingUri
 * reports the URI only while that state counts as playing. getSelectRunnable hands out one cached
 * task that starts DlnaPlayer polling for this device.
 */
package app.filetask;

import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.support.model.TransportState;

public class DlnaDevice implements Comparable {
	private RemoteDevice device = null;
	private String currentUri;
	private TransportState transportState;

	private String getManufacturer() {
		// Returns an empty string when the details, the manufacturer details or the device are
		// null, so isEsDevice yields false instead of throwing.
		if (device != null && device.getDetails() != null && device.getDetails().getManufacturerDetails() != null)
			return this.device.getDetails().getManufacturerDetails().getManufacturer();
		return "";
	}

	public DlnaDevice(RemoteDevice device) {
		this.device = device;
		transportState = TransportState.STOPPED;
	}

	public DlnaDevice setDevice(RemoteDevice device) {
		this.device = device;
		return this;
	}

	public RemoteDevice getDevice() {
		return this.device;
	}

	public void setUri(String uri) {
		currentUri = uri;
	}

	public void setTransportState(TransportState state) {
		transportState = state;
	}

	public boolean isEsDevice() {
		if (device != null) {
			return "ES".equals(getManufacturer());
		}

		return false;
	}

	/**
	 * A renderer of this app on another phone: it starts playing on SetAVTransportURI by itself.
	 */
	public boolean isCompanionDevice() {
		return isEsDevice();
	}

	public TransportState getTransportState() {
		return transportState;
	}

	@Override
	public int compareTo(Object another) {
		// Returns 0, meaning equal, when this device is null or the argument is not a DlnaDevice.
		if (device == null || !(another instanceof DlnaDevice)) return 0;
		DlnaDevice to = (DlnaDevice) another;
		if (this.device.equals(to.device)) return 0;
		// Otherwise compares the UDN strings lexicographically, so the ordering is stable across
		// rediscovery of the same device.
		if (to.device == null) return 0;
		return this.device.getIdentity().getUdn().toString().compareTo(to.device.getIdentity().getUdn().toString());
	}

	public String getFriendlyName() {
		if (device != null)
			return device.getDetails().getFriendlyName();
		return "Unknown";
	}

	public boolean isPlaying() {
		// TRANSITIONING and PAUSED_PLAYBACK count as playing, so a paused device still reports its
		// URI.
		return transportState == TransportState.TRANSITIONING || transportState == TransportState.PLAYING || transportState == TransportState.PAUSED_PLAYBACK;
	}

	@Override
	public boolean equals(Object o) {
		// Without a wrapped device, equals falls back to identity, which matches the hashCode
		// fallback.
		if (device == null || !(o instanceof DlnaDevice))
			return super.equals(o);
		DlnaDevice to = (DlnaDevice) o;
		return device.equals(to.device);
	}

	@Override
	public int hashCode() {
		return device != null ? device.hashCode() : super.hashCode();
	}

	public String getPlayingUri() {
		if (!isPlaying())
			return "";
		return currentUri;
	}

	public boolean hasAvTransport() {
		// Returns false when there is no device or when the device has no AVTransport service.
		return device != null && device.findService(new UDAServiceType("AVTransport")) != null;
	}

	private Runnable selectRunnable = null;
	public Runnable getSelectRunnable() {
		// Lock on this so concurrent callers all get the same Runnable instance.
		synchronized (this) {
			if (selectRunnable == null) {
				selectRunnable = new Runnable() {
					@Override
					public void run() {
						DlnaPlayer.getInstance().startPolling(DlnaDevice.this);
					}
				};
			}

			return selectRunnable;
		}
	}
}
