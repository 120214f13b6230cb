package com.pelvorix.dlna.render.player;

/**
 * External player driven by RendererMediaPlayer. Times are in milliseconds, and volume is the level
 * divided by 100.
 */
public interface PlayerProxy {

	void stop();

	boolean isPlaying();

	void setVolume(float percentage);

	void seekTo(long msec);

	long getDuration();

	long getCurrentPosition();

	void pause();

	void play();

	PlayerCallback getCallback();

	float getVolume();

}
