/*
 * Counts recorded ad units under a name and sums their sizes as returned by getSize.
 */
package com.elderix.sdk.scheduler;

import com.elderix.sdk.model.AdUnit;

public class TrafficStats {
	private String name = null;
	private int count = 0;
	private long totalBytes = 0;

	TrafficStats(String name) {
		this.name = name;
	}

	public int getCount() {
		return this.count;
	}

	public void record(AdUnit asset) {
		this.count++;
		this.totalBytes += asset.getSize();
	}

	public long getTotalBytes() {
		return this.totalBytes;
	}

}
