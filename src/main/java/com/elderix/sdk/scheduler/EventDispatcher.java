/*
 * Delivers Bundle events to the listeners registered for the event's type. Each listener's wanted
 * types are read once when it is added and stored by enum ordinal. dispatchEvent matches the
 * Bundle's int "type" against those ordinals, so senders must store EventType.ordinal() under that
 * key.
 */
package com.elderix.sdk.scheduler;

import android.os.Bundle;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {
	/**
	 * Dispatch matches on ordinal(), so reordering or inserting constants changes the number each
	 * type is sent as.
	 */
	public enum EventType {
		UNKNOWN,
		
		// SDK general
		SDK_INIT,
		SDK_FINI,
		SESSION_START,
		SESSION_END,

		APP_LAUNCH,
		APP_NEW_INIT,
		
		// Data change events
		DATA_SERVING_CFG_CHANGED,
		DATA_PH_CFG_CHANGED,
		DATA_ADLIST_CHANGED,
		DATA_AD_SOURCE_CONFIG_CHANGED,
		DATA_ASSET_READY,
		DATA_GEO_CHANGED,
		DATA_TAG_SETTING_CHANGED,
		DATA_UNIT_RESOLVE_COMPLETE,
		DATA_AUDIENCE_TARGETING_CHANGED,
		
		// Tasks
		CONFIG_UPDATE_FINISH,
		ACTIVE_PLACEMENT,
		PRELOAD_PROCESS,
		PRELOAD,
        TASK_BACKGROUND_FETCH,
		TASK_UNLOCK_REQUEST_POOL,
		TASK_ADPREVIEW,
		TASK_DOWNLOAD_PREVIEW_OK,
		TASK_SNAPSHOT,
		TASK_DEEPLINK_LOCATION,
		DOWNLOAD_STRATEGY_CHANGED,

		AD_EVENT,
		
		// Ads
		AD_REQUEST,
		AD_NETWORK_REQUEST,
		AD_FETCH,
		AD_REMOVE,
		AD_FLYING_REQUEST,
		AD_SHOW,
		AD_HIDE,
		VIDEO_VIEW,

		NETWORK_CHANGED,
		CONNECTIVITY_ACTION,
		LIMIT_AD_TRACKING_CHANGED,
		
		AD_VIEW_ATTACHED_TO_WINDOW_STATE,
		
		SDK_SHUT_DOWN,
		SDK_ERROR,
		
		SDK_DOWNLOAD_TRAFFIC,

		AD_MODE_CHANGED,

		APP_REQUEST,

		TRIGGER_EVENT,
		
		// activity life event
		ACTIVITY_RESUME,
		ACTIVITY_PAUSE,

		SCREEN_ON,
		SCREEN_OFF,
		USER_PRESENT,

		SHARED_PREFERENCE_CHANGED,

		ALLOW_TO_USE_IDFA
	}

	public static interface EventListener {

		public List<EventType> getEventTypes();

		public void onEvent(Bundle eventData);
	}

	/**
	 * getEventTypes is read only here, so later changes to a listener's list do not reach its
	 * registration; a null list registers it for nothing.
	 */
	class Registration {
		public EventListener listener;
		public SparseBooleanArray eventTypes;

		public Registration(EventListener listener) {
			this.listener = listener;
			
			this.eventTypes = new SparseBooleanArray();
			
			List<EventType> eventTypes = listener.getEventTypes();
			
			if(null != eventTypes) {
				for(EventType eventType: eventTypes) {
					this.eventTypes.put(eventType.ordinal(), true);
				}
			}
		}
	}
	
	private List<Registration> listeners = null;
	
	public EventDispatcher() {
		super();
		
		this.listeners = new ArrayList<Registration>();
	}
	
	public void dispatchEvent(Bundle eventData) {
		if (null == eventData) {
			return;
		}
		
		try {
			// A Bundle without "type" yields 0, the ordinal of UNKNOWN, so it reaches only
			// listeners registered for UNKNOWN.
			int eventType = eventData.getInt("type");
			
			// Iterates over a copy so a listener added during dispatch cannot disturb the loop;
			// that listener gets only later events.
			for(Registration registration: new ArrayList<Registration>(this.listeners)) {
				if(registration.eventTypes.get(eventType) && null != registration.listener) {
					// Errors and exceptions from one listener are swallowed so the remaining
					// listeners still receive the event.
					try {
						registration.listener.onEvent(eventData);
					} catch(Error err) {
					} catch(Exception ex){
					}
				}
			}
		} catch(Exception ex) {
		}
	}
	
	public void addListener(EventListener listener) {
		if(null == listener) {
			return;
		}
		
		try {
			// The same listener instance is registered only once, so it receives each event once.
			for(Registration registration: this.listeners) {
				if(registration.listener == listener) {
					return;
				}
			}
			
			this.listeners.add(new Registration(listener));
		} catch(Exception ex) {
		}
	}
}
