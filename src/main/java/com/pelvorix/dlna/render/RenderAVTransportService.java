package com.pelvorix.dlna.render;

import com.pelvorix.dlna.render.player.RendererMediaPlayer;
import com.pelvorix.dlna.render.player.MediaPlayers;

import java.net.URI;
import java.net.URISyntaxException;

import org.jupnp.model.ModelUtil;
import org.jupnp.model.types.ErrorCode;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.avtransport.AVTransportErrorCode;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PlayMode;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.SeekMode;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;

/**
 * The renderer's AVTransport: each action is handed to the player of its instance id.
 */
public class RenderAVTransportService extends AbstractAVTransportService {

	private final MediaPlayers mediaPlayers;

	public RenderAVTransportService(LastChange lastChange, MediaPlayers mediaPlayers) {
		super(lastChange);
		this.mediaPlayers = mediaPlayers;
	}

	protected RendererMediaPlayer getInstance(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
		RendererMediaPlayer player = mediaPlayers.get(instanceId);
		if (player == null) {
			throw new AVTransportException(AVTransportErrorCode.INVALID_INSTANCE_ID);
		}
		return player;
	}


	/**
	 * Sends the changes gathered since the last call to the subscribers as one LastChange event.
	 */
	public void fireLastChange() {
		getLastChange().fire(getPropertyChangeSupport());
	}

	@Override
	public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
		return mediaPlayers.keySet().toArray(new UnsignedIntegerFourBytes[0]);
	}

	@Override
	public void setAVTransportURI(UnsignedIntegerFourBytes instanceId, String currentURI, String currentURIMetaData)
			throws AVTransportException {
		try {
			getInstance(instanceId).setURI(new URI(currentURI), currentURIMetaData);
		} catch (URISyntaxException e) {
			throw new AVTransportException(ErrorCode.INVALID_ARGS, "CurrentURI can not be null or malformed");
		}
	}

	@Override
	public void setNextAVTransportURI(UnsignedIntegerFourBytes instanceId, String nextURI, String nextURIMetaData)
			throws AVTransportException {
		throw new AVTransportException(ErrorCode.OPTIONAL_ACTION);
	}

	@Override
	public MediaInfo getMediaInfo(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
		return getInstance(instanceId).getMediaInfo();
	}

	@Override
	public TransportInfo getTransportInfo(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
		return getInstance(instanceId).getTransportInfo();
	}

	@Override
	public PositionInfo getPositionInfo(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
		return getInstance(instanceId).getPositionInfo();
	}

	@Override
	public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
		getInstance(instanceId);
		return new DeviceCapabilities(new StorageMedium[] { StorageMedium.NETWORK });
	}

	@Override
	public TransportSettings getTransportSettings(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
		getInstance(instanceId);
		return new TransportSettings(PlayMode.NORMAL);
	}

	@Override
	public void stop(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
		getInstance(instanceId).stop();
	}

	@Override
	public void play(UnsignedIntegerFourBytes instanceId, String speed) throws AVTransportException {
		getInstance(instanceId).play();
	}

	@Override
	public void pause(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
		getInstance(instanceId).pause();
	}

	@Override
	public void record(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
		throw new AVTransportException(ErrorCode.OPTIONAL_ACTION);
	}

	/**
	 * Only time targets (REL_TIME, ABS_TIME) are understood; the player seeks in milliseconds.
	 */
	@Override
	public void seek(UnsignedIntegerFourBytes instanceId, String unit, String target) throws AVTransportException {
		RendererMediaPlayer player = getInstance(instanceId);
		SeekMode mode = SeekMode.valueOrExceptionOf(unit);
		if (!mode.equals(SeekMode.REL_TIME) && !mode.equals(SeekMode.ABS_TIME)) {
			throw new AVTransportException(AVTransportErrorCode.SEEKMODE_NOT_SUPPORTED, "Unsupported seek mode: " + unit);
		}
		player.seek((int) (ModelUtil.fromTimeString(target) * 1000));
	}

	@Override
	public void next(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
		throw new AVTransportException(ErrorCode.OPTIONAL_ACTION);
	}

	@Override
	public void previous(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
		throw new AVTransportException(ErrorCode.OPTIONAL_ACTION);
	}

	@Override
	public void setPlayMode(UnsignedIntegerFourBytes instanceId, String newPlayMode) throws AVTransportException {
		throw new AVTransportException(ErrorCode.OPTIONAL_ACTION);
	}

	@Override
	public void setRecordQualityMode(UnsignedIntegerFourBytes instanceId, String newRecordQualityMode)
			throws AVTransportException {
		throw new AVTransportException(ErrorCode.OPTIONAL_ACTION);
	}

	@Override
	protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes instanceId) throws Exception {
		return getInstance(instanceId).getCurrentTransportActions();
	}
}
