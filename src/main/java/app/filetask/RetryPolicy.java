package app.filetask;

import com.elderix.sdk.action.AdRepository;
import com.elderix.sdk.model.AdCandidate;
import com.elderix.sdk.model.CacheEntry;
import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.InternalRequestInfo;

import java.util.PriorityQueue;

import org.json.JSONObject;

/**
 * The policy for network units: a unit whose score lies in [scoreMin, scoreMax] and that is not
 * asked already is asked for an ad for the group (its answer comes back as a resolved unit);
 * otherwise it is passed over. Either way the next candidate is given.
 */
public class RetryPolicy {
    private final boolean debug;

    public RetryPolicy(boolean debug) {
        this.debug = debug;
    }

    public AdCandidate evaluate(InternalRequestInfo info, long now, CacheEntry entry, AdCandidate candidate, DataSource clock,
                                CandidateSource store, double scoreMin, double scoreMax, PriorityQueue<AdCandidate> candidates,
                                DownloadCallback callback) {
        final AdUnit unit = candidate.getAdapter();
        String key = store.buildResolveKey(info.getGroupName(), unit.getUnitId());
        double score = candidate.getScore();
        if (score < scoreMin || score > scoreMax || store.isPending(key)) {
            if (callback != null) {
                callback.onCandidateAbandoned(candidate, "score " + score + " or asked already");
            }
        } else {
            JSONObject event = new JSONObject();
            try {
                event.put("group", info.getPlacementGroupName()).put("placement", info.getPlacement()).put("time", now);
            } catch (Exception e) {
                Logger.logException(e);
            }
            store.requestAd(unit, new AdRepository.PendingResolve() {
                @Override
                public void onNoAd() {
                }

                @Override
                public void onAd(com.elderix.sdk.model.AdUnit profile) {
                }

                @Override
                public AdUnit getAdUnit() {
                    return unit;
                }
            }, event, info);
            entry.decrementDepth();
            if (debug) {
                Logger.logDebug("    [%s] unit %d asked", entry.getKey(), unit.getUnitId());
            }
            if (callback != null) {
                callback.onCandidateConsumed(candidate);
            }
        }
        return candidates.poll();
    }
}
