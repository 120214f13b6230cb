package app.filetask;

import com.elderix.sdk.action.AdRepository;
import com.torrobex.sdk.InternalRequestInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * What the prefetch pieces ask the ad repository: the ads and network units it holds, which unit
 * requests are waiting, and the scores and locks that decide what to fetch next.
 */
public interface CandidateSource {
    /** "<group> <unit id>", or the unit id alone without a group. */
    String buildResolveKey(String groupName, int unitId);

    boolean isUnitTimedOut(int unitId);

    /** Asks the unit's network for an ad; the bridge hears the answer. */
    void requestAd(AdUnit unit, AdRepository.PendingResolve bridge, JSONObject event, InternalRequestInfo requestInfo);

    List<com.elderix.sdk.model.AdUnit> getProfiles();

    void updateProfile(int dbId, String profile);

    /** When a prefetched ad's claim by a group runs out. */
    long getOwnerExpiry(String groupName);

    void resetPrefetchOwners();

    double computeScore(double baseWeight, AdUnit unit, double smoothingFactor);

    boolean wasRequestedWithin(String resolveKey, long intervalMs);

    boolean isPending(String resolveKey);

    boolean canPrefetch(String groupName, com.elderix.sdk.model.AdUnit campaign);

    int countPending(String groupName);

    List<AdUnit> getAdUnits();
}
