/*
 * Keeps ads preloaded for one placement and serves requests through the same queue. prepare stores
 * the request info and calls setup, which checks the serving config, group hierarchy and placement
 * and then builds the AdBreakState queue; ready is set only once that queue exists, and only then
 * does the first preload pass run. Each pass measures what is already available and asks
 * SdkManager to preload up to the smaller of the queue's dependency and the group limit. It then
 * reposts itself on a main-looper handler until the timeout passes or preloading is disabled.
 * request and requestWithListener cancel any pending pass, serve an ad and add it to the queue;
 * release stops everything for good.
 */
package com.elderix.sdk.cache;

import android.content.Context;
import android.os.Handler;

import com.elderix.sdk.config.ServingConfig;
import com.elderix.sdk.model.AdGroup;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.GroupConfig;
import com.elderix.sdk.scheduler.CallbackHandler;
import com.elderix.sdk.scheduler.SdkManager;
import com.elderix.sdk.scheduler.TrafficStats;
import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.CEAdBreak;
import com.torrobex.sdk.InternalRequestInfo;

import app.filetask.AdBreakState;
import app.filetask.AdRequestListener;

public class AdPreloader {

	private Context context = null;
	private Handler handler = null;
	private SdkManager cacheManager = null;
	private ServingConfig config = null;
	private GroupConfig hierarchy = null;
	private String placement = null;
	private String placementGroup = null;
	private boolean debug = false;
	private boolean ready = false;
	private boolean canceled = false;
	private boolean preloading = false;
	private boolean enabled = true;
	private boolean longDelay = false;
	private boolean adBreakEnabled = false;
	
	/**
	 * Server time of the last pass that got past the throttle; a pass starting less than 1000
	 * later is skipped.
	 */
	private long lastCheckTime = 0;
	/**
	 * Server time at which the first follow-up pass was scheduled; it stays zero until then, so
	 * the timeout check cannot stop the first pass.
	 */
	private long firstPreloadTime = 0;
	/**
	 * Span of server time after firstPreloadTime past which passes stop rescheduling; setup
	 * replaces it with any non-negative timeout.
	 */
	private long preloadTimeout = 60000L;
	private int maxPreloadCount = 1;
	private CEAdBreak adBreak = null;
	private AdBreakState preloadQueue = null;	
	private InternalRequestInfo requestInfo = null;
	
	/**
	 * Runs on the main-looper handler. It clears preloading first so cancelPreload won't try to
	 * remove a task that already ran, then starts another pass under the lock the public methods
	 * use.
	 */
	private Runnable preloadTask = new Runnable() {
        public void run() {
        	try {
        		synchronized(AdPreloader.this) {
	        		if(debug) Logger.logWarning("preloader [" + preloading + "][" + enabled + "]");
        			preloading = false;
        			preload();
        		}
        	} catch (Exception e) {
        		Logger.logException(e);
        	}
        }
	};
	
	public AdPreloader(Context context, boolean debug) {
		this.context = context;
		this.debug = debug;

		cacheManager = SdkManager.getInstance(this.context);
		
		handler = new CallbackHandler(this.context.getMainLooper());
	
	}	
	
	private void preload() {
		// There is nothing to preload before setup succeeds, after release, or before prepare
		// supplies request info; a finished queue also ends the chain, because no follow-up is
		// posted.
		if(!ready || canceled || this.requestInfo == null || preloadQueue.isFinished()) {
			return;
		}
		
		final long currentTime = cacheManager.getServerTime();
		if(currentTime - lastCheckTime < 1000) {
			return;
		}
		lastCheckTime = currentTime;
		
		// Builds a serve request from the stored request info to learn how many ads and bytes are
		// already available, and feeds that to the queue so its dependency reflects current stock.
		final TrafficStats stats = cacheManager.getAdBreakManager().createServeRequest(this.requestInfo, null); 
		preloadQueue.setCurrent(stats.getCount(), stats.getTotalBytes());
		
		if(debug) Logger.logDebug(preloadQueue.toString());		
		
		final int dop = preloadQueue.getDependency();
		if(0 != dop) {
			// Caps the queue's demand at the group limit; for example, a dependency of 3 with
			// maxPreloadCount 1 preloads one ad.
			final int finalDep = Math.min(dop, maxPreloadCount);
			
			if(debug) Logger.logDebug("finalDep[" + finalDep + "]");

			this.requestInfo.setPreloadCount(finalDep);
			
			cacheManager.preloadAds(new InternalRequestInfo[] { requestInfo }, 1);
			
			// The preload for this pass has already been issued; these checks only decide whether
			// another pass follows.
			if(firstPreloadTime != 0 && currentTime - firstPreloadTime > preloadTimeout) {
				return;
			}
			if(!enabled) {
				return;
			}
			
			preloading = true;
			
			// Milliseconds, as postDelayed takes them: 30 seconds when longDelay is set, otherwise
			// 5 seconds.
			final long delay = longDelay ? 30000L : 5000L;
			
			handler.postDelayed(preloadTask, delay);
			
			if(firstPreloadTime == 0) {
				firstPreloadTime = currentTime;
			}
		}
	}
	
	private void cancelPreload() {
		// Removes the task only when one is flagged as posted, which keeps the flag and the
		// handler queue in step.
		if(preloading) {
    		handler.removeCallbacks(preloadTask);
    		preloading = false;
		}		
	}
	
	/**
	 * Returns 0 when the preloader becomes ready, otherwise the code of the first check that
	 * failed, and every failure leaves ready false. The placement is stored even if setup fails
	 * later, so request can retry with it.
	 */
	int setup(String placement, CEAdBreak adBreak, long timeout) {
		int status = 0;		

		if(debug) Logger.logDebug("setup");      

		if(placement == null) {
			ready = false;
			
			if(debug) Logger.logWarning("placement is null");      
			
			status = 6;
		} else {
			this.placement = placement;
			
			// The caller's ad break is kept only after enableAdBreak has been called; otherwise a
			// default one is built below.
			if(adBreakEnabled) {
				this.adBreak = adBreak;
			} else {
				this.adBreak = null;		
			}
			
			if(canceled) {
				if(debug) Logger.logWarning("is canceled");      
				
				status = 7;
			} else {
				this.config = cacheManager.getServingConfig();
				if(cacheManager.getSdkConfig() != null) {
					this.hierarchy = cacheManager.getSdkConfig().getGroupConfig();
				}

				if(this.config == null || this.config.getPrefetchConfig() == null) {
					ready = false;

					if(debug) Logger.logWarning("config not ready");      

					status = 12;
				} else if(!this.config.isEnabled()) {
					ready = false;

					if(debug) Logger.logWarning("ad not serving");      

					status = 11;
				} else if(this.hierarchy == null) {
					ready = false;

					if(debug) Logger.logWarning("hierarchy not ready");      

					status = 5;
				} else {
					AdGroup adGroup = cacheManager.getPlacementConfig(this.placement);

					if(adGroup == null) {
						if(debug) Logger.logWarning("invalid placement");      

						ready = false;

						status = 6;
					} else {
						
						placementGroup = adGroup.getName();
						// prepare sets requestInfo before it calls setup, so on that path the
						// placement group name reaches the request info.
						if(requestInfo != null) {
							requestInfo.setPlacementGroupName(placementGroup);
						}
						
						// Per-group limit read from the prefetch config by the placement's group
						// name; it bounds every preload pass.
						maxPreloadCount = config.getPrefetchConfig().getGroup(adGroup.getName()).getMaxPreloadCount();
						
						if(debug) Logger.logDebug("max preload [" + maxPreloadCount + "]");
						
						if(this.adBreak == null) {
							this.adBreak = new CEAdBreak();
							this.adBreak.setType(1);
							this.adBreak.setDefaultNonSkippableTime(-1);
						}
						
						// A negative timeout keeps the previous value, which is 60000 by default.
						if(timeout >= 0) {
							preloadTimeout = timeout;
						}
						
						preloadQueue = AdBreakState.create(this.adBreak);
								
						ready = preloadQueue != null;
						if(!ready) {
							status = 15;
						} else if(debug) {
							Logger.logDebug("create [" + preloadQueue.toString() + "]");
						}
					}
				}
			}
		}		
		
		return status;
	}

	public AdUnit request(String placement, int advertiserId, com.elderix.sdk.scheduler.AdPreloader.ResultHolder rh, InternalRequestInfo ri) {
		AdUnit adUnit = null;
		
		synchronized(this) {
			// stop the preload when request
			cancelPreload();
			
			if(canceled) {
				rh.status = 7;
			} else if(!ready) {
				// Retries setup with the values the last setup stored, so a preloader whose config
				// was not yet available can become ready on demand.
				int status = setup(this.placement, this.adBreak, this.preloadTimeout);
				if(status != 0) {
					rh.status = status;
				}
			}			
			
			if(ready) {
				// Blocks until the serve finishes; a served unit is recorded in the queue so its
				// count and duration stay current.
				adUnit = cacheManager.getAdBreakManager().blockingServeSync(placement, this.placement, advertiserId, null, rh, ri);
				if(adUnit != null) {
					preloadQueue.addUnit(adUnit);
				}
			}
			
			if(debug) Logger.logWarning("request isValid[" + ready + "]" + "isCancel[" + canceled + "]" + "success[" + (adUnit != null) + "]");
		}
			
		return adUnit;
	}
	
	public void requestWithListener(String placement, final long timeout, int advertiserId, final AdRequestListener listener, InternalRequestInfo ri) {
		int status = 0;

		synchronized(this) {
			// A null listener only stops pending preloading; nothing is served.
			if(listener == null) {					
				cancelPreload();

				if(debug) Logger.logDebug("listener == null");
			} else {
				if(!ready) {
					status = setup(this.placement, this.adBreak, this.preloadTimeout);
					if(status != 0) {
						cancelPreload();

						listener.onAdFailed(status);
						return;
					}
				}

				// The callbacks take the same lock and stop preloading; once release has run, they
				// drop the result without telling the listener.
				cacheManager.getAdBreakManager().serveAsync(placement, this.placement, advertiserId, new com.elderix.sdk.scheduler.AdPreloader.PreloadListener() {
					public void onFailed(int errno) {
						synchronized(AdPreloader.this) {
							cancelPreload();

							if(!canceled) {
								listener.onAdFailed(errno);
							}
						}
					}

					public void onServed(AdUnit adUnit) {
						synchronized(AdPreloader.this) {
							cancelPreload();

							if(!canceled) {
								preloadQueue.addUnit(adUnit);
	
								listener.onAdLoaded(adUnit);
							}
						}
					}				
				}, null, timeout, ri);
			}
		}
	}
			
	public void prepare(String placement, CEAdBreak adBreak, long timeout, InternalRequestInfo requestInfo) {
		synchronized(this) {
			// Stored before setup so that setup can set the placement group name on it and preload
			// can use it.
			this.requestInfo = requestInfo;
			
			int status = setup(placement, adBreak, timeout);		
			if(status == 0) {
				preload();
			}
		}
	}
	
	public boolean isExhausted() {
		boolean isExhsted = false;
		
		synchronized(this) {
			// preloadQueue is read only when ready is true, and ready is set only after the queue
			// was created.
			isExhsted = !ready || canceled || preloadQueue.isFinished();
	
			if(debug && isExhsted && preloadQueue != null) {
				Logger.logDebug(preloadQueue.toString());
			}
		}
		
		return isExhsted;
	}
	
	public void enableAdBreak() {
		adBreakEnabled = true;
	}
	
	public boolean isAdBreakEnabled() {
		return adBreakEnabled;
	}
	
	public void disablePreload() {
		synchronized(this) {
			enabled = false;
			
			cancelPreload();
			
			// With enabled false, this pass can still issue one preload but never posts a
			// follow-up.
			preload();
		}
	}
	
	public CEAdBreak getAdBreak() {
		return adBreak;
	}
	
	public int getAdCount() {
		// The count of loaded units plus one, or 1 before setup succeeds.
		return ready ? preloadQueue.getUnitCount() + 1 : 1;
	}
	
	public long getExpireTime() {
		return ready ? preloadQueue.getUnitDuration() : 0;
	}
	
	public int getLoadedCount() {
		return preloadQueue != null ? preloadQueue.getUnitCount() : 0;
	}
	
	public void release() {
		synchronized(this) {
			// Nothing here clears canceled again, so after release setup returns 7 and the async
			// callbacks stay silent.
			canceled = true;
			enabled = false;
			
			cancelPreload();
			
			ready = false;
			
			context = null;
			placement = null;
			adBreak = null;
		}
	}
	
	public boolean isReady() {
		return ready;
	}
	
}
