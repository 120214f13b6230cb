package com.pelvorix.dlna.render.player;

/**
 * Events from the external player. RendererMediaPlayer relays them to the proxy's own callback.
 */
public interface PlayerCallback {

	void onPause();

	void onVolumeChange(float volumePercentage);

	void onSeekChanged(long whereTo);

	void onPlayStart(String curURI, String metaData);

	void onPlay();

	void onPlayEnd();
	
}
