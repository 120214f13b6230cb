/*
 * Tracks the UPnP AVTransport and RenderingControl state for one instance and forwards commands to
 * the PlayerProxy that the subclass supplies. play, pause, seek and stop call the proxy if one is
 * present, then always call the inner ProxyCallback. That callback sets the transport state,
 * publishes LastChange events and relays the event to the proxy's own callback. The query methods
 * rebuild TransportInfo, PositionInfo and MediaInfo from the proxy while holding this object's
 * monitor. setURI stops any old proxy, resets all state and moves to TRANSITIONING.
 */
package com.pelvorix.dlna.render.player;

import app.filetask.DlnaLog;
import app.filetask.NetworkHelper;

import com.pelvorix.dlna.core.DlnaManager;

import java.net.URI;
import java.util.Map;

import org.jupnp.model.ModelUtil;
import org.jupnp.model.meta.Device;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.avtransport.lastchange.AVTransportVariable;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.model.Channel;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.renderingcontrol.lastchange.ChannelMute;
import org.jupnp.support.renderingcontrol.lastchange.ChannelVolume;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlVariable;

/**
 * 播放对象
 */
public abstract class RendererMediaPlayer {

	private UnsignedIntegerFourBytes instanceId;
	private LastChange avTransportLastChange;
	private LastChange renderingControlLastChange;

	private volatile TransportInfo transportInfo = new TransportInfo();
	private PositionInfo positionInfo = new PositionInfo();
	private MediaInfo mediaInfo = new MediaInfo();

	private int volume;
	private String esDeviceFlag;
	private String deviceUdn;

	private PlayerCallback callback = null;

	/**
	 * Each handler first updates this player's state or events, then forwards to the proxy's
	 * callback, but only when a proxy is present.
	 */
	private class ProxyCallback implements PlayerCallback {

		@Override
		public void onPause() {
			DlnaLog.debug("onPause");
			setTransportState(TransportState.PAUSED_PLAYBACK);
			if (getPlayerCallback() != null) {
				getPlayerCallback().onPause();
			}
		}

		@Override
		public void onVolumeChange(float volumePercentage) {
			// The fraction is scaled and truncated, for example 0.567 becomes 56.
			int volume = (int) (100 * volumePercentage);
			DlnaLog.debug("onVolumeChange volumePercentage = " + volumePercentage + " volume = " + volume);
			ChannelMute channelMute = null;
			// A Mute event is sent only when the level crosses zero: stored 30 to new 0 sends Mute
			// true, 0 to 20 sends Mute false, and 30 to 40 sends no Mute.
			if ((RendererMediaPlayer.this.volume == 0 && volume > 0) || (RendererMediaPlayer.this.volume > 0 && volume == 0)) {
				channelMute = new ChannelMute(Channel.Master, RendererMediaPlayer.this.volume > 0 && volume == 0);
			}
			
			getRenderingControlLastChange().setEventedValue(getInstanceId(), 
					new RenderingControlVariable.Volume(new ChannelVolume(Channel.Master, volume)),
					channelMute == null ? null : new RenderingControlVariable.Mute(channelMute));
			if (getPlayerCallback() != null) {
				getPlayerCallback().onVolumeChange(volumePercentage);
			}
		}

		@Override
		public void onSeekChanged(long whereTo) {
			DlnaLog.debug("onSeekChanged whereto = " + whereTo);
			// Refreshes the cached position from the proxy right after the seek.
			positionInfo = getPositionInfo();
			if (getPlayerCallback() != null) {
				getPlayerCallback().onSeekChanged(whereTo);
			}
		}

		@Override
		public void onPlayStart(String curUri, String metaData) {
			DlnaLog.debug("onPlayStart url = " + curUri);
			if (getPlayerCallback() != null) {
				getPlayerCallback().onPlayStart(curUri, metaData);
			}
		}

		@Override
		public void onPlay() {
			DlnaLog.debug("onPlay");
			setTransportState(TransportState.PLAYING);
			if (getPlayerCallback() != null) {
				getPlayerCallback().onPlay();
			}
		}

		@Override
		public void onPlayEnd() {
			DlnaLog.debug("onPlayEnd");
			setTransportState(TransportState.STOPPED);
			if (getPlayerCallback() != null) {
				getPlayerCallback().onPlayEnd();
			}
		}
	}

	public RendererMediaPlayer(UnsignedIntegerFourBytes instanceId,
			LastChange avTransportLastChange,
			LastChange renderingControlLastChange) {
		this.instanceId = instanceId;
		this.avTransportLastChange = avTransportLastChange;
		this.renderingControlLastChange = renderingControlLastChange;
		callback = new ProxyCallback();
	}

	private void loadDeviceInfo() {
		// Both fields come from the map that NetworkHelper.parseQuery builds from the current
		// metadata; a null map clears both.
		Map map = NetworkHelper.parseQuery(getCurrentURIMetaData());
		if (map != null) {
			esDeviceFlag = (String) map.get("is_es_device");
			deviceUdn = (String) map.get("device_udn");
		} else {
			esDeviceFlag = null;
			deviceUdn = null;
		}
	}
	
	/**
	 * Returns null when there is no proxy, so every relay in ProxyCallback is skipped.
	 */
	private PlayerCallback getPlayerCallback() {
		if (getPlayerProxy() != null) {
			return getPlayerProxy().getCallback();
		}
		
		return null;
	}
	
	public abstract PlayerProxy getPlayerProxy();
	
	public abstract void clearPlayerProxy();
	
	public abstract boolean isWaitingConfirm();

	public UnsignedIntegerFourBytes getInstanceId() {
		return instanceId;
	}

	protected void setTransportState(TransportState newState) {
		synchronized (this) {
			TransportState currentState = transportInfo
					.getCurrentTransportState();
			DlnaLog.debug("Current state is: " + currentState
					+ ", changing to new state: " + newState);
			// transportInfo is assigned before getCurrentTransportActions runs, so the evented
			// actions match the new state.
			transportInfo = new TransportInfo(newState);
			getAvTransportLastChange().setEventedValue(
					getInstanceId(),
					new AVTransportVariable.TransportState(newState),
					new AVTransportVariable.CurrentTransportActions(
							getCurrentTransportActions()));
		}
	}

	public void setURI(URI uri, String currentURIMetaData) {
		synchronized (this) {
			DlnaLog.debug("setURI = " + uri.toString());
			try {
				// The old proxy is stopped and released before the new URI replaces the media
				// info.
				if (getPlayerProxy() != null) {
					getPlayerProxy().stop();
					clearPlayerProxy();
				}
				String uriStr = uri.toString();
				transportInfo = new TransportInfo();
				mediaInfo = new MediaInfo(uriStr, currentURIMetaData,
						new UnsignedIntegerFourBytes(1),
						ModelUtil.toTimeString(0), StorageMedium.NETWORK);
				// Track 1 with an empty duration until a proxy reports real values.
				this.positionInfo = new PositionInfo(1, "", uriStr);
				loadDeviceInfo();
				getAvTransportLastChange()
						.setEventedValue(getInstanceId(),
								new AVTransportVariable.AVTransportURI(uri),
								new AVTransportVariable.CurrentTrackURI(uri));
				// Set after the URI event; an overriding setTransportState can hook this state to
				// start playback.
				setTransportState(TransportState.TRANSITIONING);
				callback.onPlayStart(uriStr, currentURIMetaData);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public LastChange getAvTransportLastChange() {
		return avTransportLastChange;
	}

	public LastChange getRenderingControlLastChange() {
		return renderingControlLastChange;
	}

	public TransportInfo getTransportInfo() {
		synchronized (this) {
			// Reading has a side effect. Unless a confirmation is pending, a missing proxy, or
			// a proxy that is neither playing nor paused, forces STOPPED.
			if (!isWaitingConfirm() 
					&& (getPlayerProxy() == null || (!getPlayerProxy().isPlaying()
							&& transportInfo.getCurrentTransportState() != TransportState.PAUSED_PLAYBACK))) {
				setTransportState(TransportState.STOPPED);
			}
			return transportInfo;
		}
	}

	public PositionInfo getPositionInfo() {
		synchronized (this) {
			if (getPlayerProxy() != null) {
				// Proxy times are in milliseconds and are converted to whole seconds, for example
				// 125400 becomes 125 before formatting.
				int duration = getDuration();
				this.positionInfo = new PositionInfo(
						1,
						ModelUtil.toTimeString(duration / 1000),
						mediaInfo.getCurrentURI(),
						ModelUtil.toTimeString(getPosition() / 1000),
						ModelUtil.toTimeString(getPosition() / 1000));
			}

			return positionInfo;
		}
	}

	public MediaInfo getMediaInfo() {
		synchronized (this) {
			if (getPlayerProxy() != null) {
				int duration = getDuration();
				// The duration is updated only while PLAYING and positive; otherwise the previous
				// MediaInfo stays.
				if ((transportInfo.getCurrentTransportState() == TransportState.PLAYING)
						&& (duration > 0)) {
					mediaInfo = new MediaInfo(
							mediaInfo.getCurrentURI(),
							mediaInfo.getCurrentURIMetaData(),
							new UnsignedIntegerFourBytes(1),
							ModelUtil.toTimeString(duration / 1000),
							StorageMedium.NETWORK);
				}
			}
			return mediaInfo;
		}
	}

	public String getCurrentURI() {
		synchronized (this) {
			if (mediaInfo != null) {
				return mediaInfo.getCurrentURI().toString();
			} else {
				return "";
			}
		}
	}

	public String getCurrentURIMetaData() {
		synchronized (this) {
			if (mediaInfo != null) {
				return mediaInfo.getCurrentURIMetaData();
			} else {
				return "";
			}
		}
	}

	public void seek(int whereTo) {
		if (getPlayerProxy() != null) {
			DlnaLog.debug("seek position = " + whereTo);
			getPlayerProxy().seekTo(whereTo);
		}
		// Runs even without a proxy, so listeners see the requested position.
		callback.onSeekChanged(whereTo);
	}

	public void setVolume(int volume) {
		synchronized (this) {
			// Stores the level from before the change so that setMute(false) can restore it. For
			// example, at level 40 a call of setVolume(0) stores 40, sends Volume 0 and sends Mute
			// true.
			this.volume = getVolumeLevel();
			float percentage = 0;
			if (getPlayerProxy() != null) {
				// Without a proxy the percentage stays 0, so a Volume 0 event is sent.
				percentage = (float) volume / 100;
				getPlayerProxy().setVolume(percentage);
			}
			callback.onVolumeChange(percentage);
			DlnaLog.verbose("setVolume volume = " + percentage);
		}
	}

	public int getVolumeLevel() {
		synchronized (this) {
			if (getPlayerProxy() != null) {
				float percentage = getPlayerProxy().getVolume();
				int volume = (int) (percentage * 100);
				DlnaLog.verbose("getVolume percentage = " + percentage + " volume = " + volume);
				// When the stored level is 0, it takes the proxy's level; otherwise the stored
				// level is kept.
				if (this.volume == 0) {
					return this.volume = volume;
				}
				return volume;
			} else {
				return 0;
			}
		}
	}

	public void setMute(boolean desiredMute) {
		synchronized (this) {
			// Muting sets volume 0. Unmuting restores the stored level: at stored 40 and current
			// 0, setVolume(40) runs, stores 0 and sends Mute false.
			if (desiredMute && getVolumeLevel() > 0) {
				setVolume(0);
			} else if (!desiredMute && getVolumeLevel() == 0) {
				setVolume(volume);
			}
		}
	}

	public void pause() {
		if (getPlayerProxy() != null) {
			DlnaLog.debug("pause");
			getPlayerProxy().pause();
		}
		callback.onPause();
	}

	public void play() {
		if (getPlayerProxy() != null) {
			DlnaLog.debug("play");
			getPlayerProxy().play();
		}
		callback.onPlay();
	}
	
	public int getPosition() {
		if (getPlayerProxy() != null) {
			return (int) getPlayerProxy().getCurrentPosition();
		}
		return 0;
	}
	
	public int getDuration() {
		if (getPlayerProxy() != null) {
			return (int) getPlayerProxy().getDuration();
		}
		return 0;
	}

	public void stop() {
		if (getPlayerProxy() != null) {
			DlnaLog.debug("stop");
			getPlayerProxy().stop();
			clearPlayerProxy();
		}
		callback.onPlayEnd();
	}

	/**
	 * Gives the allowed actions for each state. Any other state, such as TRANSITIONING, returns
	 * null.
	 */
	public TransportAction[] getCurrentTransportActions() {
		synchronized (this) {
			final TransportState state = transportInfo
					.getCurrentTransportState();
			DlnaLog.debug("getCurrentTransportActions " + state);
			switch (state) {
			case STOPPED:
				return new TransportAction[] { TransportAction.Play };
			case PLAYING:
				return new TransportAction[] { TransportAction.Stop,
						TransportAction.Pause, TransportAction.Seek, };
			case PAUSED_PLAYBACK:
				return new TransportAction[] { TransportAction.Stop,
						TransportAction.Pause, TransportAction.Seek,
						TransportAction.Play, };
			default:
				return null;
			}
		}
	}
	
	public boolean isEsDevice() {
		// Only the exact string "1" counts.
		return esDeviceFlag != null && esDeviceFlag.equals("1");
	}
	
	/**
	 * Uses the friendly name of the device found by udn for an ES device, and "UNKNOWN" when none
	 * is found; otherwise it falls back to the current URI.
	 */
	public String getDeviceName() {
		if (isEsDevice() && deviceUdn != null) {
			Device device = DlnaManager.getInstance().findDevice(deviceUdn);
			if (device != null) {
				return device.getDetails().getFriendlyName();
			} else {
				return "UNKNOWN";
			}
		} else {
			return getCurrentURI();
		}
	}
}
