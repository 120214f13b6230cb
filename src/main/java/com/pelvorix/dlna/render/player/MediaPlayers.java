/*
 * Keeps the renderer's players in a map keyed by instance id; initPlayers creates and stores the
 * one player, with instance id 0, whose proxy, confirmation flag and state hooks are held here.
 * When that player enters TRANSITIONING, the flag is set and the subclass's onPlayerStart is
 * called. confirmPlay or refusePlay then clears the flag and sets PLAYING or STOPPED. initPlayers
 * must run first, because both confirm methods lock the player it creates. Entering STOPPED drops
 * the registered proxy.
 */
package com.pelvorix.dlna.render.player;

import app.filetask.DlnaLog;

import java.util.concurrent.ConcurrentHashMap;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.model.TransportState;

public abstract class MediaPlayers extends ConcurrentHashMap<UnsignedIntegerFourBytes, RendererMediaPlayer> {
	
	private static final long serialVersionUID = 1L;
	
	private RendererMediaPlayer mCurrentMediaPlayer;
	protected LastChange mAvTransportLastChange;
	protected LastChange mRenderingControlLastChange;
	protected PlayerProxy mPlayerProxy;
	/**
	 * While true, the player's getTransportInfo does not force STOPPED, even with no proxy or a
	 * proxy that is not playing.
	 */
	protected boolean mIsWaitingConfirm = false;
	
	public MediaPlayers() {
		// Capacity 1 fits the single player that initPlayers stores.
		super(1);
	}
	
	public abstract void onPlayerStart(RendererMediaPlayer mediaPlayer);
	
	/** 确认外部接口已经发起播放 */
	public void confirmPlay() {
		synchronized (mCurrentMediaPlayer) {
			mIsWaitingConfirm = false;
			mCurrentMediaPlayer.setTransportState(TransportState.PLAYING);
		}
	}
	
	/** 反馈外部接口无法播放的情况，直接置为停止状态 */
	public void refusePlay() {
		synchronized (mCurrentMediaPlayer) {
			mIsWaitingConfirm = false;
			mCurrentMediaPlayer.setTransportState(TransportState.STOPPED);
		}
	}
	
	/** 初始化渲染器 */
	public void initPlayers(LastChange avTransportLastChange,
			LastChange renderingControlLastChange) {
		mAvTransportLastChange = avTransportLastChange;
		mRenderingControlLastChange = renderingControlLastChange;
		
		mCurrentMediaPlayer = new RendererMediaPlayer(new UnsignedIntegerFourBytes(0),
				mAvTransportLastChange, mRenderingControlLastChange) {
			@Override
			protected void setTransportState(TransportState newState) {
				// This locks the player object, the same monitor used by confirmPlay and refusePlay.
				synchronized (this) {
					super.setTransportState(newState);
					DlnaLog.info("transportStateChanged state = " + newState);
					
					// TRANSITIONING is set by setURI, so each new URI waits for confirmPlay or
					// refusePlay.
					if (newState.equals(org.jupnp.support.model.TransportState.TRANSITIONING)) {
						mIsWaitingConfirm = true;
						onPlayerStart(this);
					} else if (newState.equals(org.jupnp.support.model.TransportState.STOPPED)) {
						// After any stop the proxy is gone, so the next playback needs
						// registerPlayerProxy again.
						mPlayerProxy = null;
					}
				}
			}

			@Override
			public PlayerProxy getPlayerProxy() {
				return mPlayerProxy;
			}

			@Override
			public void clearPlayerProxy() {
				mPlayerProxy = null;
			}

			@Override
			public boolean isWaitingConfirm() {
				return mIsWaitingConfirm;
			}
		};
		
		put(mCurrentMediaPlayer.getInstanceId(), mCurrentMediaPlayer);
	}
	
	public void registerPlayerProxy(PlayerProxy playerProxy) {
		mPlayerProxy = playerProxy;
	}
	
	public void unRegisterPlayerProxy() {
		mPlayerProxy = null;
	}
}
