/*
 * Decides whether an ad action event is dispatched. submit picks a bucket per throttle id,
 * creating it if needed. The bucket keeps the last recorded time of each action type per slot id.
 * A request passes when its type has no record or the interval has elapsed. A passing request's
 * action is looked up on its asset, turned into an event bundle and handed to the dispatcher.
 * Repeatable actions are never recorded, so they are never held back.
 */
package com.elderix.sdk.scheduler;

import android.os.Bundle;

import com.torrobex.sdk.InternalRequestInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.elderix.sdk.cache.CacheStore;
import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.event.EventType;
import com.elderix.sdk.event.AdStatJson;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.actions.Action;
import com.elderix.sdk.util.Logger;

/**
 * Throttles action events per slot and action type: once dispatched, the same
 * action is held back until the interval has passed, unless it is repeatable.
 */

public class ActionThrottle {
	private CacheStore session = null;
	private EventDispatcher listener = null;
	private Map<String, ThrottleBucket> throttles = null;
	/**
	 * Read at each check, so a change through setIntervalMillis applies to every bucket, including
	 * times already recorded.
	 */
	private long intervalMillis = 15 * 1000; // 15sec

	class ThrottleBucket {
		/**
		 * Maps slot id to action type to the millisecond time of the last recorded send; a slot's
		 * inner map is created on its first request.
		 */
		private Map<String, Map<EventType, Long>> lastSentTimes = new HashMap<String, Map<EventType, Long>>();

		public ThrottleBucket(AdUnit asset) {
		}

		public void send(ActionRequest request) {
			boolean shouldSend = false;

			if (this.lastSentTimes.get(request.slotId) == null) {
				this.lastSentTimes.put(request.slotId, new HashMap<EventType, Long>());
			}
			Map<EventType, Long> requestHistory = this.lastSentTimes.get(request.slotId);

			long nowMillis = System.currentTimeMillis();

			// Check request should throttle or not.
			if (requestHistory.containsKey(request.actionType)) {
				// With the default 15000 ms, a record at t=0 blocks a request at t=10000 (10000 <
				// 15000) and lets one at t=15000 through; a blocked request leaves the record
				// unchanged.
				if (nowMillis - requestHistory.get(request.actionType) >= ActionThrottle.this.intervalMillis) {
					shouldSend = true;
				}
			} else {
				shouldSend = true;
			}

			if (shouldSend) {
				if (request.asset != null) {
					Action source = request.asset.getActions().getAction(request.slotId, request.actionType);
					if (source != null) {
						Bundle e = AdStatJson.buildEvent(request, source);
						ActionThrottle.this.listener.dispatchEvent(e);
						
						// The flag now means "leave unrecorded", so a repeatable action can fire
						// again on the very next request.
						shouldSend = source.isRepeatable();
					} else {
						if (AppConfig.developMode)
							Logger.logWarning("no " + request.actionType.toString());
						shouldSend = false;
					}
				} else {
					shouldSend = false;
				}

				// Update request history.
				if (!shouldSend) {
					// Sent non-repeatable actions are recorded here, and so are a missing action
					// or a null asset, so the lookup is retried only after the interval.
					requestHistory.put(request.actionType, nowMillis);
				}
			}
		}
	}

	public ActionThrottle(CacheStore session, EventDispatcher listener) {
		this.session = session;
		this.listener = listener;
		this.throttles = new HashMap<String, ThrottleBucket>();
	}

	public void setIntervalMillis(long millis) {
		this.intervalMillis = millis;
	}

	/**
	 * The asset of the first request for an id goes to the new bucket; later requests with that id
	 * only reuse it.
	 */
	public void submit(String throttleId, ActionRequest request) {
		if (this.throttles.get(throttleId) == null) {
			this.throttles.put(throttleId, new ThrottleBucket(request.asset));
		}

		this.throttles.get(throttleId).send(request);
	}

	/**
	 * Carries the request data; the throttle reads only slotId, actionType and asset, and passes
	 * the whole object to AdStatJson.buildEvent.
	 */
	public static class ActionRequest {
		public int adType = 0;
		public int position = 0;
		public String title = null;
		public String slotId = null;
		public String label = null;
		public String url = null;
		public String source = null;
		
		public boolean enabled = true;
		public boolean replaceExisting;
		public EventType actionType;
		public AdUnit asset = null;
		public List<String> tags;
		public List<String> extras;
		public int maxCount = -1;
		public int minCount = -1;
		public long delayMillis = 0;
		public JSONObject payload = null;
		public String token = null;
		public long startTime = -1;
		public int retryCount = 1;
		public int errorCode = -1;
		public long expireTime = -1;
		public long loadedTime = -1;
		public int priority = -1;
		public long timeoutMillis = -1;
		
		public InternalRequestInfo requestInfo = null;

		// what the ad view reported when the event fired (BaseAd)
		public int sequence, duration, viewWidth, viewHeight, volume;
		public String placement, eventTag, error;
		public boolean firstTime, shouldTrack;
		public List<String> macros;
		public JSONObject trackingInfo, eventExtra;
		public long bidTime, playedTime, maxDuration, startOffset;
	}
}
