/*
 * Coordinates asset prefetching: it reads a serving config from the data source, gates every
 * public entry point on a sanity check and fetch constraints, and stamps each request with a fetch
 * type and a time window. Groups are then chosen through the group selector, candidates are
 * gathered into a score-ordered queue, and that queue is handed to the download scheduler. The
 * reschedule, handleRequests, fetchNow and handleUnitRequest paths and the dispatcher timeout all
 * end in handleRequest or downloadCandidates. The in-flight ad and asset are shared state, guarded
 * by this instance's monitor, set and cleared by download callbacks and cancelled by reset and
 * shutdown. setSection and setConsumer must run before setDataSource, and attachHandler needs the
 * consumer and dispatcher already set.
 */
package app.filetask;

import android.content.Context;
import android.os.Handler;

import com.elderix.sdk.config.PrefetchConfig;
import com.elderix.sdk.config.ServingConfig;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.AdCandidate;
import com.elderix.sdk.model.CacheEntry;
import com.elderix.sdk.model.CacheState;
import com.elderix.sdk.model.asset.Asset.AssetType;
import com.elderix.sdk.scheduler.DownloadStrategy;
import com.elderix.sdk.scheduler.EventDispatcher;
import com.elderix.sdk.util.ErrorReporter;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.Sequencer;
import com.torrobex.sdk.InternalRequestInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

public class PrefetchManager {
	private Context						context					= null;
	private boolean						debugEnabled			= false;

	private boolean						serving					= false;
	private PrefetchConfig				config					= null;
	private boolean						assetReady				= false;
	private boolean						shutdown				= false;
	/**
	 * Ad and task currently downloading; written only inside synchronized blocks so callbacks,
	 * reset and shutdown see a consistent pair.
	 */
	private AdUnit						downloadingAd			= null;
	private DownloadTask				downloadingAsset		= null;

	private AssetQueue					assetQueue				= null;
	private DownloadStrategy			connState				= null;
	private Sequencer					constraints				= null;
	private GroupSelector				section					= null;
	private DownloadScheduler					consumer				= null;

	private DataSource					dataSource				= null;
	private List<AssetType>				allowedTypes			= null;
	private EventDispatcher						monitor					= null;
	private AssetListener				assetListener			= null;
	private ResultListener				resultListener			= null;
	private Dispatcher					dispatcher				= null;
	private CandidateSource					unitRepo				= null;

	/**
	 * True when shut down, not serving, assets not ready, or any collaborator is still unset;
	 * every gated entry point depends on this running first.
	 */
	private boolean isSanityBroken() {
		if( this.shutdown == true
				|| this.serving == false
				|| this.assetReady == false
				|| this.assetQueue == null
				|| this.connState == null
				|| this.config == null
				|| this.context == null
				|| this.constraints == null
				|| this.dataSource == null
				|| this.section == null
				|| this.consumer == null
				|| this.unitRepo == null
				|| this.dispatcher == null
				|| this.monitor == null
				) {
			return true;
		}

		return false;
	}

	private boolean isFetchBlocked() {
		// && binds tighter than ||, so fetching is blocked when the strategy is unavailable, or
		// when the source is not constraint-free and the sequencer reports a restriction; a
		// constraint-free source skips the sequencer check entirely.
		if( this.connState.getStrategy() == DownloadStrategy.STRATEGY_UNAVAILABLE
				|| this.dataSource.isConstraintFree() == false && this.constraints.isFetchRestricted(this.dataSource.getFetchState(), this.dataSource.getNetworkType(), this.context, this.config) == true
				) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Pulls readiness and the serving config from the data source; a null config leaves serving
	 * false, which makes isSanityBroken block all gated calls until a later reload.
	 */
	public void reload() {
		synchronized( this ) {
			this.assetReady = this.dataSource.isAssetReady();
			ServingConfig servingConfig = this.dataSource.getServingConfig();
			if( servingConfig == null ) {
				this.serving = false;
				this.config = null;
			} else {
				this.serving = servingConfig.isEnabled();
				this.config = servingConfig.getPrefetchConfig();

				// Pushes the new config to the selector, scheduler and dispatcher, then recomputes
				// the allowed asset types from the new prefetch config.
				this.section.setConfig( servingConfig );
				this.consumer.applyConfig( servingConfig );
				this.dispatcher.setDecisionTimeout( this.config.getDecisionTimeout() );

				this.refreshAllowedTypes();
			}
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * The timeout listener turns a dispatcher decision timeout into a type 5 request with
	 * lookahead equal to now, fed straight into handleRequest.
	 */
	public void attachHandler( Handler hdr ) {
		this.consumer.setHandler( hdr );
		this.dispatcher.setHandler( hdr );
		this.dispatcher.setTimeoutListener( new TimeoutListener() {
			@Override
			public void onTimeout(InternalRequestInfo request) {
				if( PrefetchManager.this.debugEnabled == true ) {
					Logger.logWarning("    [" + request.getGroupName() + "] decision timeout");
				}

				long now = PrefetchManager.this.dataSource.getCurrentTime();
				request.setNow(now);
				request.setLookahead(now);
				request.setFetchName(PrefetchManager.this.section.describeSelectType(5));
				request.setFetchType(5);
				PrefetchManager.this.handleRequest(request);
			}
		});
	}

	public void setConnState(DownloadStrategy connState) {
		this.connState = connState;
	}

	/**
	 * Rebuilds the whole prefetch plan: it clears pending queue work, then walks the selected
	 * groups and drains candidates for each one. The added set is shared across all groups in both
	 * branches.
	 */
	public void reschedule( EventDispatcher.EventType tag ) {
		synchronized( this ) {
			if( this.isBlocked() == true ) {
				return;
			}

			// Prefetch ownership is reset before any group records new owners.
			this.unitRepo.resetPrefetchOwners();

			boolean isDisablePredictivePrefetch = this.config.isDisablePredictivePrefetch();

			long now = this.dataSource.getCurrentTime();
			HashMap<Integer, HashSet<String>> constraints = new HashMap<Integer, HashSet<String>>();
			HashSet<String> added = new HashSet<String>();

			ArrayList groups = this.dataSource.getPlacementGroups();
			// Type 1 selection is always computed, for the log line and for the non-predictive
			// branch.
			LinkedHashMap<String, CacheEntry> sectionPick = this.section.selectGroups(null, groups, 1);
			if( this.debugEnabled == true ) {
				Logger.logWarning("start to reschedule [" + tag.toString() + "], pool size[" + sectionPick.size() + "], isDisablePredictivePrefetch[" + isDisablePredictivePrefetch + "]");
			}
			// In predictive mode each group gets a fresh owner map (selfConstraints), so ownership
			// recorded for one group does not constrain the next; the lookahead window runs from
			// now to now plus the configured lookahead.
			if( isDisablePredictivePrefetch == false ) {
				LinkedHashMap<String, CacheEntry> pool = this.section.selectGroups(null, groups, 3);

				if( pool.size() > 0 ) {
					this.assetQueue.clearPending();
					this.assetQueue.resume();

					long lookahead = this.config.getLookahead();
					for(Map.Entry<String, CacheEntry> entry : pool.entrySet()) {
						HashMap<Integer, HashSet<String>> selfConstraints = new HashMap<Integer, HashSet<String>>();
						CacheEntry group = entry.getValue();

						InternalRequestInfo request = new InternalRequestInfo( this.dataSource.getDefaultPlacement(), null, null );
						request.setFetchType(3);
						request.setNow(now);
						request.setLookahead(now + lookahead);
						request.setPlacementGroupName(group.getName());
						request.setGroupName(group.getKey());

						this.downloadCandidates(request, group, selfConstraints, added, new PriorityQueue<AdCandidate>(5, new ScoreComparator()) );
					}
				}
			} else {
				// Non-predictive mode shares one owner map across all groups and uses a zero-width
				// window where lookahead equals now.
				if( sectionPick.size() > 0 ) {
					this.assetQueue.clearPending();
					this.assetQueue.resume();

					for(Map.Entry<String, CacheEntry> entry : sectionPick.entrySet()) {
						CacheEntry group = entry.getValue();

						InternalRequestInfo request = new InternalRequestInfo( group.getLabel(), null, null );
						request.setFetchType(1);
						request.setNow(now);
						request.setLookahead(now);
						request.setPlacementGroupName(group.getName());
						request.setGroupName(group.getKey());

						this.downloadCandidates(request, group, constraints, added, new PriorityQueue<AdCandidate>(5, new ScoreComparator()) );
					}
				}
			}
		}
	}

	public void setMonitor(EventDispatcher monitor) {
		this.monitor = monitor;
	}

	public void setPolicy(Sequencer policy) {
		this.constraints = policy;
	}

	/**
	 * Common path for a single request: it validates the placement group, resumes the queue and
	 * selects groups for the request's fetch type. It then drains candidates only for the group
	 * whose key equals the request's group name, stamping that group with the request's added time
	 * as expiry and its placement as label.
	 */
	void handleRequest(InternalRequestInfo request) {
		String placementGroupName = request.getPlacementGroupName();
		String fetchName = request.getFetchName();
		String label = request.getPlacement();
		String groupName = request.getGroupName();
		int selectType = request.getFetchType();

		if( this.dataSource.getPlacementGroup( placementGroupName ) == null ) {
			if( this.debugEnabled == true ) {
				Logger.logWarning("invalid placement group[" + groupName + "] to " + fetchName);
			}

			return;
		}

		if( this.debugEnabled == true ) {
			Logger.logWarning("start to " + fetchName + " [" + groupName + "] [" + label + "]");
		}

		this.assetQueue.resume();

		HashMap<Integer, HashSet<String>> constraints = new HashMap<Integer, HashSet<String>>();
		HashSet<String> added = new HashSet<String>();

		// The selector may return groups other than the requested one; only the entry keyed by
		// groupName is used.
		LinkedHashMap<String, CacheEntry> pool = this.section.selectGroups(groupName, this.dataSource.getPlacementGroups(), selectType);
		if( pool.size() == 0 ) {
			if( this.debugEnabled == true ) {
				Logger.logWarning("no need to process " + fetchName);
			}

			return;
		}

		CacheEntry group = pool.get( groupName );
		if( group != null ) {
			group.setExpiry(request.getAddedTime());
			group.setLabel(label);
			// The queue's capacity of 5 is only an initial size; ordering comes from
			// ScoreComparator.
			this.downloadCandidates(request, group, constraints, added, new PriorityQueue<AdCandidate>(5, new ScoreComparator()) );
		} else {
			if( this.debugEnabled == true ) {
				Logger.logWarning("no group name " + groupName);
			}
		}
	}

	/**
	 * Fills cands with profile candidates, plus unit candidates for types 0, 2 and 3, then lets
	 * the scheduler drain them. Callbacks keep the in-flight ad and asset fields current.
	 */
	void downloadCandidates(final InternalRequestInfo request, CacheEntry group, HashMap<Integer, HashSet<String>> constraints, final HashSet<String> added, PriorityQueue<AdCandidate> cands) {
		// only these fetch types also add unit candidates
		boolean isSelect;
		int selectType = request.getFetchType();
		switch( selectType ) {
			case 0:
			case 2:
			case 3:
				isSelect = true;
				break;
			case 1:
			case 4:
			case 5:
				isSelect = false;
				break;
			default:
				isSelect = false;

				if( this.debugEnabled == true ) {
					Logger.logError( "invalid select group type" );
				}

				break;
		}

		// The in-flight ad's key joins the running set passed to drainCandidates, and its campaign
		// is recorded as owned by this group in the constraints map.
		Set<String> running = this.assetQueue.getRunning(); 
		synchronized( this ) {
			if( this.downloadingAd != null ) {
				running.add( this.downloadingAd.getKey() );
				this.section.recordOwner( constraints, this.downloadingAd.getCampaignId(), group.getKey() );
			}
		}

		// this.constraints here is the Sequencer field, not the local owner map passed just before
		// it.
		this.section.addProfiles(selectType, group, request, constraints, this.constraints, this.allowedTypes, cands);

		if( isSelect == true ) {
			this.section.addUnits(group, request, constraints, this.config, this.constraints, cands);
		}

		if( cands.size() > 0 ) {
			CacheState state = this.consumer.drainCandidates(request, group, running, added, cands, new DownloadCallback() {

				@Override
				public boolean onDownloadStart(AdUnit chosenAd, DownloadTask asset) {
					synchronized( PrefetchManager.this ) {
						PrefetchManager.this.downloadingAd = chosenAd;
						PrefetchManager.this.downloadingAsset = asset;
					}

					if( PrefetchManager.this.debugEnabled == true ) {
						Logger.logWarning("    [" + asset.getGroupName() + "][" + asset.getTaskName() + "] layer[" + asset.getLayer() + "] weight[" + asset.getProfile().getWeight() + "] start to download [" + asset.getFile().getName() + "]");
					}

					return true;
				}

				@Override
				public void onDownloadFailed(DownloadTask asset, int err, long bytes) {
					synchronized( PrefetchManager.this ) {
						if( PrefetchManager.this.downloadingAd != null ) {
							// Tracking is cleared only when the failed task belongs to the ad
							// being tracked, so a failure from another ad leaves the current pair
							// intact.
							if( asset.getAdId().equals(PrefetchManager.this.downloadingAd.getId()) ) {
								PrefetchManager.this.downloadingAd = null;
								PrefetchManager.this.downloadingAsset = null;
							}
						}
					}

					if( PrefetchManager.this.assetListener != null ) {
						PrefetchManager.this.assetListener.onDownloadTraffic(asset, bytes, err);
					}

					// Error code 5 is never logged; traffic is still reported for it.
					if( PrefetchManager.this.debugEnabled == true
							&& err != 5
							) {
						Logger.logWarning("    [" + asset.getGroupName() + "][" + asset.getTaskName() + "] Failed to download asset[%s] for error[%s]", asset.getAsset(), AssetQueue.describeError(err));
					}
				}

				// Completion reports traffic with error code -1, and the finally block clears
				// tracking even if the listener throws.
				@Override
				public void onDownloadCompleted(DownloadTask asset, long bytes) {
					try {
						if( PrefetchManager.this.assetListener != null ) {
							PrefetchManager.this.assetListener.onDownloadTraffic(asset, bytes, -1);
						}
					} catch( Throwable e ) {
						ErrorReporter.reportError(PrefetchManager.this.monitor, e);
					} finally {
						synchronized( PrefetchManager.this ) {
							PrefetchManager.this.downloadingAd = null;
							PrefetchManager.this.downloadingAsset = null;
						}
					}
				}

				@Override
				public void onDownloadScheduled(DownloadTask asset) {
				}

				@Override
				public void onCandidateConsumed(AdCandidate cand) {
					if( PrefetchManager.this.debugEnabled == true ) {
						Logger.logWarning("    " + cand.toString() + " consumed");
					}
				}

				@Override
				public void onCandidateAbandoned(AdCandidate cand, String reason) {
					if( PrefetchManager.this.debugEnabled == true ) {
						Logger.logWarning("    " + cand.toString() + " abandoned " + reason);
					}
				}

				@Override
				public void onResult(AdUnit unit, boolean picked, String reason) {
					if( PrefetchManager.this.resultListener != null ) {
						PrefetchManager.this.resultListener.onResult(unit, picked, reason);
					}
				}

			});

			this.consumer.processResult(state);
		} else {
			if( this.debugEnabled == true ) {
				Logger.logWarning("    [" + group.getKey() + "] no candidate to fetch");
			}
		}
	}

	public void setDispatcher(Dispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public void setConsumer(DownloadScheduler consumer) {
		this.consumer = consumer;
	}

	public void setSection(GroupSelector section) {
		this.section = section;
	}

	public void setAssetQueue(AssetQueue assetProc) {
		this.assetQueue = assetProc;
	}

	public void setResultListener(ResultListener listener) {
		this.resultListener = listener;
	}

	/**
	 * Dereferences section and consumer, so both setters must have run first.
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
		this.section.setGroupSettings( this.dataSource );
		this.consumer.setClock( this.dataSource );
	}

	public void setAssetListener( AssetListener listener ) {
		this.assetListener = listener;
	}

	public void setUnitRepo( CandidateSource repo ) {
		this.unitRepo = repo;
	}

	public void setAssetReady(boolean indicator) {
		this.assetReady = indicator;

		if( this.debugEnabled == true ) {
			Logger.logWarning("isAssetReady[" + indicator + "]");
		}
	}

	/**
	 * Batch entry point; each request becomes type 0 with a zero-width window and an added time of
	 * Long.MIN_VALUE, so the matched group's expiry is set to that minimum.
	 */
	public void handleRequests( InternalRequestInfo[] requests ) {
		synchronized( this ) {
			if( this.isBlocked() == true || requests == null ) {
				return;
			}

			long now = this.dataSource.getCurrentTime();

			for( InternalRequestInfo request : requests ) {
				request.setNow( now );
				request.setLookahead( now );
				request.setFetchName(this.section.describeSelectType(0));
				request.setAddedTime(Long.MIN_VALUE);
				request.setFetchType(0);

				this.handleRequest( request );
			}
		}
	}

	public void reset() {
		synchronized( this ) {
			this.refreshAllowedTypes();
			if( this.downloadingAsset != null ) {
				this.downloadingAsset.cancel();
			}
		}
	}

	/**
	 * If the unit has not timed out it is fetched as type 4, with its id appended to the fetch
	 * name. Otherwise a pending decision for the group is completed instead; with no pending
	 * decision the request is dropped silently.
	 */
	public synchronized void handleUnitRequest(InternalRequestInfo request) {
		if( this.isBlocked() == true ) {
			return;
		}

		int unitID = request.getUnitId();
		String groupName = request.getGroupName();
		if( this.unitRepo.isUnitTimedOut( unitID ) == false ) {
			long now = this.dataSource.getCurrentTime();

			request.setNow( now );
			request.setLookahead( now );
			request.setFetchType(4);
			request.setFetchName(this.section.describeSelectType(4) + "[" + unitID + "]");

			this.handleRequest( request );
		} else if( this.dispatcher.hasPendingDecision(groupName) ) {
			if( this.debugEnabled == true ) {
				Logger.logWarning("    [" + groupName + "] stop by invalid unit");
			}

			this.dispatcher.completeDecision( request );
		}
	}

	public void setDebugEnabled(boolean enabled) {
		this.debugEnabled = enabled;
	}

	/**
	 * Keeps the previous list when the sequencer, config or data source is missing; allowedTypes
	 * stays null until the first successful refresh.
	 */
	void refreshAllowedTypes() {
		if( this.constraints == null || this.config == null || this.dataSource == null ) {
			return;
		}

		this.allowedTypes = this.constraints.getAllowedTypes(this.config, this.dataSource.getNetworkType());
	}

	/**
	 * Same as a single handleRequests item but with type 2; types 0, 2 and 3 are the only ones
	 * that add unit candidates.
	 */
	public void fetchNow(InternalRequestInfo request) {
		synchronized( this ) {
			if( this.isBlocked() )
				return;

			long now = this.dataSource.getCurrentTime();
			request.setNow(now);
			request.setLookahead(now);
			request.setFetchName(this.section.describeSelectType(2));
			request.setAddedTime(Long.MIN_VALUE);
			request.setFetchType(2);

			this.handleRequest(request);
		}
	}

	/**
	 * Sanity is checked first because isFetchBlocked dereferences collaborators without null
	 * checks. Only a constraint block pauses the asset queue; a sanity failure leaves it running.
	 */
	boolean isBlocked() {
		if( this.isSanityBroken() ) {
			if( this.debugEnabled == true ) {
				Logger.logWarning( this + " sanity check not pass" );
			}

			return true;
		} else if( this.isFetchBlocked() ) {
			this.assetQueue.pause();

			if( this.debugEnabled == true ) {
				Logger.logWarning( this + " fetch constraints not pass" );
			}

			return true;
		}

		return false;
	}

	/**
	 * The shutdown flag is never reset, so after this call every gated entry point returns early;
	 * the in-flight download is cancelled and the queue shut down.
	 */
	public void shutdown() {
		synchronized( this ) {
			this.shutdown = true;
			if( this.downloadingAsset != null ) {
				this.downloadingAsset.cancel();
			}
			if( this.assetQueue != null ) {
				this.assetQueue.shutdown();
			}

			if( this.debugEnabled == true ) {
				Logger.logWarning( this + " shut down" );
			}
		}
	}

	@Override
	public String toString() {
		// Apart from shutdown, serving and asset, each flag is true when the named collaborator is
		// missing. For example, download is true if either the asset queue or the connection
		// strategy is null, and allowTypes is true when the list is null or empty.
		StringBuilder sb = new StringBuilder();
		sb.append("shutdown[").append(this.shutdown)
		  .append("]serving[").append(this.serving)
		  .append("]asset[").append(this.assetReady)
		  .append("]download[").append( this.assetQueue == null || this.connState == null )
		  .append("]ctx[").append( this.context == null )
		  .append("]DtPvid[").append( this.dataSource == null )
		  .append("]sect[").append( this.section == null )
		  .append("]repo[").append( this.unitRepo == null )
		  .append("]dt[").append( this.dispatcher == null )
		  .append("]mc[").append( this.monitor == null )
		  .append("]consume[").append( this.consumer == null )
		  .append("]allowTypes[").append( this.allowedTypes == null || this.allowedTypes.size() == 0 )
		  .append("]prefetch[").append( this.config == null )
		  .append("]");

		return sb.toString();
	}
}
