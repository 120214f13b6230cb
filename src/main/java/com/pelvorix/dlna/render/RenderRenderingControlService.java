package com.pelvorix.dlna.render;

import com.pelvorix.dlna.render.player.RendererMediaPlayer;
import com.pelvorix.dlna.render.player.MediaPlayers;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.model.Channel;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;
import org.jupnp.support.renderingcontrol.RenderingControlErrorCode;
import org.jupnp.support.renderingcontrol.RenderingControlException;

/**
 * The renderer's RenderingControl: volume (0-100) and mute on the master channel of each player.
 */
public class RenderRenderingControlService extends AbstractAudioRenderingControl {

	private final MediaPlayers mediaPlayers;

	public RenderRenderingControlService(LastChange lastChange, MediaPlayers mediaPlayers) {
		super(lastChange);
		this.mediaPlayers = mediaPlayers;
	}

	protected RendererMediaPlayer getInstance(UnsignedIntegerFourBytes instanceId) throws RenderingControlException {
		RendererMediaPlayer player = mediaPlayers.get(instanceId);
		if (player == null) {
			throw new RenderingControlException(RenderingControlErrorCode.INVALID_INSTANCE_ID);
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
	protected Channel[] getCurrentChannels() {
		return new Channel[] { Channel.Master };
	}

	@Override
	public boolean getMute(UnsignedIntegerFourBytes instanceId, String channelName) throws RenderingControlException {
		getChannel(channelName);
		return getInstance(instanceId).getVolumeLevel() == 0;
	}

	@Override
	public void setMute(UnsignedIntegerFourBytes instanceId, String channelName, boolean desiredMute)
			throws RenderingControlException {
		getChannel(channelName);
		getInstance(instanceId).setMute(desiredMute);
	}

	@Override
	public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes instanceId, String channelName)
			throws RenderingControlException {
		getChannel(channelName);
		return new UnsignedIntegerTwoBytes(getInstance(instanceId).getVolumeLevel());
	}

	@Override
	public void setVolume(UnsignedIntegerFourBytes instanceId, String channelName, UnsignedIntegerTwoBytes desiredVolume)
			throws RenderingControlException {
		getChannel(channelName);
		getInstance(instanceId).setVolume(desiredVolume.getValue().intValue());
	}
}
