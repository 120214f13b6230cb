/*
 * Maps the current network type to a download strategy and announces each change to the dispatcher
 * as a bundle holding the event type ordinal and the new strategy.
 */
package com.elderix.sdk.scheduler;

import android.os.Bundle;

import com.elderix.sdk.event.NetworkType;

/**
 * Decide the download strategy by network type
 *
 */

public class DownloadStrategy {
	public static int STRATEGY_UNAVAILABLE = 0;
	public static int STRATEGY_FAST = 1;
	public static int STRATEGY_SLOW = 2;

	private int strategy = STRATEGY_UNAVAILABLE;
	private int networkType = 0;
	private EventDispatcher listener = null;

	public DownloadStrategy(EventDispatcher listener) {
		this.listener = listener;
	}

	public int getStrategy() {
		return this.strategy;
	}

	public void setNetworkType(int networkType) {
		// Only a different type recomputes and dispatches; since the type starts at 0, a first
		// call with 0 sends nothing and the strategy stays unavailable.
		boolean changed = (this.networkType != networkType);
		if (changed) {
			this.networkType = networkType;

			if (!NetworkType.isConnected(this.networkType))
				this.strategy = STRATEGY_UNAVAILABLE;
			else if (NetworkType.isHighSpeed(this.networkType))
				this.strategy = STRATEGY_FAST;
			else
				this.strategy = STRATEGY_SLOW;

			Bundle e = new Bundle();
			e.putInt("type", EventDispatcher.EventType.DOWNLOAD_STRATEGY_CHANGED.ordinal());
			e.putInt("download_strategy", this.strategy);

			this.listener.dispatchEvent(e);
		}
	}
}
