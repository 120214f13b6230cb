/*
 * Chooses which cache groups to fill and collects candidate profiles and units for one group at a
 * time into a caller-supplied priority queue. selectGroups turns a select type and the requested
 * CacheEntry list into entries ordered by ProfileComparator. addProfiles and addUnits each take
 * one such entry, filter the candidate source's lists through isProfileEligible and
 * isUnitEligible, and add AdCandidate objects to outQueue. The inUse map passed through these
 * calls is written by recordOwner and read by isUnitEligible, so it carries state from one check
 * to the next. setGroupSettings must be called before selecting or adding, because groupSettings
 * starts as null; the constructor stores adConfig but leaves the fill-rate weight at 0 until
 * setConfig runs.
 */
package app.filetask;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils;
import com.elderix.sdk.util.Sequencer;
import com.elderix.sdk.media.EventChecker;
import com.elderix.sdk.media.AssetUtils;
import com.elderix.sdk.config.PrefetchConfig;

import com.elderix.sdk.model.CacheEntry;
import com.elderix.sdk.model.AdCandidate;
import com.torrobex.sdk.InternalRequestInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.PriorityQueue;

public class GroupSelector {
    private boolean logEnabled = false;
    /**
     * Fixes the order in which selectGroups drains its queue, and therefore the iteration order of
     * the returned map.
     */
    private ProfileComparator comparator;

    /**
     * Weight passed as the first argument to computeScore in both addUnits and isUnitEligible;
     * only setConfig changes it.
     */
    private double fillRate = 0;
    /**
     * Null until setGroupSettings is called, and dereferenced without a null check by findStats,
     * selectGroups type 3, addProfiles, addUnits and both eligibility checks.
     */
    private DataSource groupSettings = null;
    private com.elderix.sdk.config.ServingConfig adConfig = null;
    private CandidateSource candidateSource = null;
    /**
     * Shared store consulted by AssetUtils.shouldSkip for profiles and
     * AssetUtils.hasTriggeredEvent for units.
     */
    private EventChecker freqCapStore = null;

    public GroupSelector(boolean logEnabled, com.elderix.sdk.config.ServingConfig adConfig, EventChecker freqCapStore, CandidateSource cs) {
        this.comparator = new ProfileComparator();

        this.logEnabled = logEnabled;
        this.adConfig = adConfig;
        this.freqCapStore = freqCapStore;
        this.candidateSource = cs;
    }

    /**
     * Caps the configured prefetch group at the sum of the static and dynamic fetch limits from
     * groupSettings; for example, limits of 2 and 3 give limitTo(5).
     */
    private PrefetchConfig.Group findStats(String groupName) {
        int staticFetchLimit = this.groupSettings.getStaticFetchLimit(groupName);
        int dynamicFetchLimit = this.groupSettings.getDynamicFetchLimit(groupName);

        return this.adConfig.getPrefetchConfig().getGroup(groupName).limitTo(staticFetchLimit + dynamicFetchLimit);
    }

    /**
     * The int parameter receives the stats count from selectGroups, so the depth reset below fires
     * only for groups whose stats gave a count of 0. The same rs object is returned for chaining.
     */
    CacheEntry mergeGroupInfo(
            CacheEntry rs,
            ArrayList<CacheEntry> requestedGroups,
            int forecastCandidates) {
        // Every requested group whose getKey() matches is merged in list order, so a later match
        // overwrites fields set by an earlier one. No match leaves rs unchanged.
        for (CacheEntry g : requestedGroups) {
            if (!g.getKey().equals(rs.getKey())) {
                continue;
            }

            rs.setExpiry(g.getExpiry());
            rs.setCount(g.getCount());
            rs.setLabel(g.getLabel());
            // Runs after setLabel(g.getLabel()), so a zero count overrides the requested value with 1.
            if (0 == forecastCandidates) {
                rs.setDepth(1);
            }

            // A null getTags() keeps whatever rs already holds.
            if (g.getTags() != null) {
                rs.setTags(g.getTags());
            }
        }

        return rs;
    }

    /**
     * Names the select type codes that selectGroups branches on; any code outside 0 to 5 reads as
     * "none".
     */
    public String describeSelectType(int selectType) {
        switch (selectType) {
        case 0:
            return "dynamic";
        case 1:
            return "reschedule dynamic";
        case 2:
            return "preload";
        case 3:
            return "predictive";
        case 4:
            return "consume resolved unit";
        case 5:
            return "decision timeout";
        default:
            return "none";
        }
    }

    /**
     * Returns a new set on each call, empty when the request has no tag list, with duplicate tags
     * collapsed.
     */
    HashSet<String> collectTags(InternalRequestInfo info) {
        HashSet<String> rs = new HashSet<String>();

        // add tags
        List<String> tagList = info.getTagList();
        if (null != tagList && 0 < tagList.size()) {
            rs.addAll(tagList);
        }

        return rs;
    }

    /**
     * Use to select groups
     */
    LinkedHashMap<String, CacheEntry> selectGroups(
            String specifiedGroup,
            ArrayList<CacheEntry> requestedGroups,
            int selectType) {
        LinkedHashMap<String, CacheEntry> rs = new LinkedHashMap<String, CacheEntry>();
        // Initial capacity 1 is only a sizing hint; the queue grows as entries are added.
        PriorityQueue<CacheEntry> queue = new PriorityQueue<CacheEntry>(1, this.comparator);

        // Only dynamic selection calls expire() on the entries.
        boolean forecastCandidates = (selectType == 0) ? true : false;

        HashSet<String> selectedGroups = null;

        // Returned before groupSettings is touched, so a null list never reaches findStats.
        if (null == requestedGroups) {
            if (this.logEnabled) {
                Logger.logError("requested group is null");
            }
            return rs;
        }

        // Types 0, 4 and 5 target one named group, types 1 and 2 target every requested key, and
        // type 3 takes the predictive groups from groupSettings.
        switch (selectType)
        {
        case 0:
        case 4:
        case 5:
            selectedGroups = new LinkedHashSet<String>();
            // A null specified group leaves the set empty, so the loop below adds nothing and an
            // empty map is returned.
            if (null != specifiedGroup) {
                selectedGroups.add(specifiedGroup);
            } else {
                if (this.logEnabled) {
                    Logger.logError("use specify type [" + selectType + "] but group is null");
                }
            }
            break;

        case 1:
        case 2:
            selectedGroups = new LinkedHashSet<String>();
            // Keys that repeat in requestedGroups collapse into one, and the first occurrence
            // keeps its place.
            for (CacheEntry e : requestedGroups) {
                selectedGroups.add(e.getKey());
            }
            break;

        case 3:
            // The requested list still feeds mergeGroupInfo below, but it does not decide which
            // groups are visited here.
            selectedGroups = this.groupSettings.getPredictiveGroups();
            break;

        default:
            if (this.logEnabled) {
                Logger.logError("invalid select group type");
            }
            return rs;
        }

        // For types 0, 1 and 4, a group whose stats give no preload count is still given a count
        // of 1, so it is never dropped for a zero count.
        boolean checkGuardTimeForFirstUnit = (0 == selectType
                || 1 == selectType
                || 4 == selectType);

        for (String groupName_slaveId : selectedGroups) {
            // The full string stays as the entry key and is used to match requested entries, while
            // the derived group name drives the stats lookup and getName().
            String groupName = InternalRequestInfo.retrievePlacementGroupName(groupName_slaveId);

            PrefetchConfig.Group s = findStats(groupName);
            // Missing stats give a count of 0 and, below, a priority of 0.
            int count = (null == s) ? 0 : s.getMaxPreloadCount();

            if (checkGuardTimeForFirstUnit && count == 0)
            {
                count = 1;
            }

            // create cache entry for this group
            CacheEntry entry = new CacheEntry();
            entry.setKey(groupName_slaveId);
            entry.setName(groupName);
            entry.setPriority((s == null) ? 0 : s.getPriority());

            // For example, type 2 with a stats count of 0 and a matching requested entry sets
            // depth 1, so the group survives the check below.
            this.mergeGroupInfo(entry, requestedGroups, count);

            // Takes the largest of the stats count, getDepth() and getCount() after merging. For example, 0, 2
            // and 1 give 2. All zero drops the group.
            int profileCount = Math.max(Math.max(count, entry.getDepth()), entry.getCount());
            if (profileCount == 0) {
                continue;
            }

            entry.setDepth(profileCount);
            // After its value has been folded into depth, count is set to -1 on each entry that is
            // kept.
            entry.setCount(-1);

            if (forecastCandidates) {
                entry.expire();
            }

            queue.add(entry);
        }

        // Polling drains in comparator order, and the LinkedHashMap keeps that order. If two
        // entries share getKey(), the later one replaces the value but keeps the first one's position.
        while (0 < queue.size()) {
            CacheEntry e = queue.poll();
            rs.put(e.getKey(), e);
        }

        return rs;
    }

    void addProfiles(
            int selectType,
            CacheEntry entry,
            InternalRequestInfo info,
            HashMap<Integer, HashSet<String>> inUse,
            Sequencer sequencer,
            List<Asset.AssetType> validTypes,
            PriorityQueue<AdCandidate> outQueue) {
        // Any missing argument makes the call a no-op apart from an optional warning.
        if (null == entry || null == inUse || null == sequencer || null == outQueue || null == info) {
            if (this.logEnabled) {
                Logger.logWarning("    invalid arguments");
            }
            return;
        }

        HashSet<String> tags = this.collectTags(info);
        List<com.elderix.sdk.model.AdUnit> availableProfiles = this.candidateSource.getProfiles();
        long now = info.getNow();

        if (null == availableProfiles || 0 == availableProfiles.size()) {
            if (this.logEnabled) {
                Logger.logWarning("    [" + entry.getKey() + "] no profile to fetch");
            }
            return;
        }

        // In this mode eligibility checks are skipped: only the first listed profile is queued,
        // and the entry's depth is forced to 1.
        if (this.groupSettings.isFirstProfileOnly()) {
            entry.setDepth(1);
            com.elderix.sdk.model.AdUnit p = availableProfiles.get(0);

            AdCandidate candidate = new AdCandidate(p);
            candidate.setPlacementId(entry.getLabel());
            candidate.setEntry(entry);
            candidate.setScore(p.getRating());
            outQueue.add(candidate);

            if (this.logEnabled) {
                Logger.logWarning("    [" + entry.getKey() + "][" + p.getCreativeId() + "] profile added");
            }

            return;
        }

        // Each profile that passes isProfileEligible becomes one candidate scored by its rating;
        // side effects of that check, such as owner records in inUse, apply even to profiles that
        // are later skipped.
        for (com.elderix.sdk.model.AdUnit p : availableProfiles) {
            // Falls back to getCampaignId() when getCreativeId() is -1. This is used only for logging here.
            int profileId = p.getCreativeId() != -1 ? p.getCreativeId() : p.getCampaignId();

            if (!this.isProfileEligible(
                    selectType,
                    entry,
                    p,
                    now,
                    info.getLookahead(),
                    sequencer,
                    validTypes,
                    tags,
                    inUse)) {
                continue;
            }

            // once add to local queue
            if (this.isOwnable(p)
                    && (selectType == 3 || selectType == 1)) {
                // For types 1 and 3, an ownable profile is locked to this entry's key, with the
                // lock value taken from candidateSource.getOwnerExpiry.
                com.elderix.sdk.model.GroupLock l = new com.elderix.sdk.model.GroupLock();
                l.setGroup(entry.getKey());
                l.setLock(this.candidateSource.getOwnerExpiry(entry.getKey()));
                p.setOwner(l);
            }

            AdCandidate candidate = new AdCandidate(p);
            candidate.setPlacementId(entry.getLabel());
            candidate.setEntry(entry);
            // A profile can pass eligibility while not yet deliverable, because the start check
            // uses the lookahead. With now 100, lookahead 200 and start 150, it is queued with
            // ready set to true; type 3 also lets through profiles outside their time slot.
            candidate.setReady(p.getStartTime() > now ||
                    !AssetUtils.isAllowedAtTime(p, now));   // for forecast
            candidate.setScore(p.getRating());
            outQueue.add(candidate);

            if (this.logEnabled) {
                Logger.logWarning("    [" + entry.getKey() + "][" + profileId + "] profile added"
                        + (candidate.isReady() ? " isForecast" : "")
                        + (p.getOwner() != null ? " owner " + p.getOwner().toString() : ""));
            }
        }
    }

    public void setConfig(com.elderix.sdk.config.ServingConfig adConfig) {
        this.adConfig = adConfig;

        if (null != adConfig) {
            // A null config resets the weight to 0 rather than keeping the old value.
            this.fillRate = adConfig.getScoreWeight();
        } else {
            this.fillRate = 0;
        }
    }

    void addUnits(
            CacheEntry entry,
            InternalRequestInfo info,
            HashMap<Integer, HashSet<String>> inUse,
            PrefetchConfig dailyStats,
            Sequencer sequencer,
            PriorityQueue<AdCandidate> outQueue) {

        if (null == entry || null == inUse || null == sequencer || null == dailyStats || null == outQueue || null == info) {
            if (this.logEnabled) {
                Logger.logWarning("    invalid arguments");
            }
            return;
        }

        // Units are never added in first-profile-only mode, so only addProfiles contributes
        // candidates then.
        if (this.groupSettings.isFirstProfileOnly()) {
            return;
        }

        String groupName = entry.getKey();
        List<AdUnit> availableUnits = this.candidateSource.getAdUnits();

        if (null == availableUnits || 0 == availableUnits.size()) {
            if (this.logEnabled) {
                Logger.logWarning("    [" + groupName + "] no units for fetch");
            }
            return;
        }

        for (AdUnit u : availableUnits) {
            if (!this.isUnitEligible(
                    info,
                    u,
                    inUse,
                    outQueue,
                    dailyStats,
                    sequencer)) {
                continue;
            }

            // The local fillRate below is the unit's global rate, while this.fillRate is the
            // config weight.
            AdCandidate c = new AdCandidate(u, this.groupSettings.getFillRateOption());
            c.setEntry(entry);
            double fillRate = u.getGlobalFillRate();
            // The score is the computed fill rate times the unit's global fill rate; for example,
            // 0.8 and 0.5 give 0.4. The minimum-fill-rate check in isUnitEligible sees only the
            // first factor.
            c.setScore(this.candidateSource.computeScore(this.fillRate, u, this.groupSettings.getFillRateOption()) * fillRate);
            outQueue.add(c);

            if (this.logEnabled) {
                Logger.logWarning("    [" + groupName + "][" + u.getId() + "] unit added");
            }
        }
    }

    public void setGroupSettings(DataSource groupSettings) {
        this.groupSettings = groupSettings;
    }

    /**
     * The set for a profile ID is created on first use and adding the same group twice has no
     * effect; an ID of -1 is ignored.
     */
    void recordOwner(HashMap<Integer, HashSet<String>> inUse, int profileId, String groupName) {
        if (profileId == -1) {
            return;
        }

        HashSet<String> owners = null;
        if (inUse.containsKey(profileId)) {
            owners = inUse.get(profileId);
        } else {
            owners = new HashSet<String>();
            inUse.put(profileId, owners);
        }

        owners.add(groupName);
    }

    boolean isProfileEligible(
            int selectType,
            CacheEntry entry,
            com.elderix.sdk.model.AdUnit p,
            long now,
            long lookahead,
            Sequencer sequencer,
            List<Asset.AssetType> validTypes,
            HashSet<String> tags,
            HashMap<Integer, HashSet<String>> inUse) {

        // Checks run in a fixed order and the first failure returns false, so later side effects
        // such as recordOwner only happen for profiles that get that far.
        if (!p.isValid()) {
            return false;
        }

        boolean allow = false;
        String channelId = entry.getName();
        // getPlacementGroups() must not be null. Only an exact channel match passes.
        for (String c : p.getPlacementGroups()) {
            if (c.equals(channelId)) {
                allow = true;
                break;
            }
        }

        if (!allow) {
            return false;
        }

        // Used only in log messages below.
        int profileId = p.getCreativeId() != -1 ? p.getCreativeId() : p.getCampaignId();

        if (p.getStatus() == com.elderix.sdk.model.AdUnit.AdStatus.MARK_DELETED) {
            if (this.logEnabled) {
                Logger.logWarning("    [" + entry.getKey() + "][" + profileId + "] profile deleted");
            }
            return false;
        }

        // An ownable profile that stops fetching is still recorded as owned by this group in inUse
        // before it is rejected.
        if (p.getStatus() == com.elderix.sdk.model.AdUnit.AdStatus.NEED_CREATIVE && !p.isAvailable()) {
            if (this.isOwnable(p)) {
                this.recordOwner(inUse, p.getCampaignId(), entry.getKey());
            }
            if (this.logEnabled) {
                Logger.logWarning("    [" + entry.getKey() + "][" + profileId + "] profile stop fetch");
            }
            return false;
        }

        // The asset-type filter applies only when filter mode is 1; other modes skip it.
        if (1 == this.groupSettings.getFilterMode()) {
            if (sequencer.isFiltered(validTypes, p)) {
                if (this.logEnabled) {
                    Logger.logWarning("    [" + entry.getKey() + "][" + profileId + "] profile foreground filtered");
                }
                return false;
            }
        }

        // 濾掉tag不符合的縮圖檔
        if (!AssetUtils.matchesAnyTagGroup(p.getTagGroup(), tags)) {
            if (this.logEnabled) {
                Logger.logWarning("    [" + entry.getKey() + "][" + profileId + "] profile tag not matched");
            }
            return false;
        }

        // 濾掉過期或還沒生效的物件
        if (p.getStartTime() > lookahead ||
                p.getEndTime() < now) {
            if (this.logEnabled) {
                Logger.logWarning("    [" + entry.getKey() + "][" + profileId + "] profile not in valid date");
            }
            return false;
        }

        // Reached only when start is no later than lookahead and end is no earlier than now. For
        // example, with now 100 and lookahead 200, a profile running 150 to 300 passes and one
        // ending at 90 fails. Ownable profiles use an offset of 0; the others take the channel's
        // offset from adConfig.
        long clientTimeOffset = (p.getCampaignId() != -1) ? 0 : this.adConfig.getTimeOffset(channelId);
        boolean overFrequency =
                AssetUtils.shouldSkip(p, now, clientTimeOffset, this.groupSettings.getDeliveryRules(), this.freqCapStore, this.groupSettings.getFilterContext());
        // 濾掉超過頻率限制的物件
        if (overFrequency) {
            if (this.logEnabled) {
                Logger.logWarning("    [" + entry.getKey() + "][" + profileId + "] profile not deliverable");
            }
            return false;
        }

        // Type 3 skips the time-slot check, so profiles outside their slot can still be queued for
        // it.
        if (selectType != 3 &&
                !AssetUtils.isAllowedAtTime(p, now)) {
            if (this.logEnabled) {
                Logger.logWarning("    [" + entry.getKey() + "][" + profileId + "] profile not in time slot");
            }
            return false;
        }

        // check if belongs to other group
        if (this.isOwnable(p)) {
            // The owner check time from groupSettings is compared against the lock value; an
            // expired lock is cleared rather than rejected.
            if (this.releaseExpiredOwner(entry.getKey(), p, this.groupSettings.getOwnerCheckTime())) {
                if (this.logEnabled) {
                    Logger.logWarning("    [" + entry.getKey() + "][" + profileId + "] has other owner " + p.getOwner());
                }
                return false;
            }

            // Recorded under the campaign ID with this entry's key, so the same profile accepted
            // by several groups collects all of their keys.
            this.recordOwner(inUse, p.getCampaignId(), entry.getKey());
        }

        return true;
    }

    boolean isOwnable(com.elderix.sdk.model.AdUnit profile) {
        // Only profiles with getCampaignId() other than -1 take part in locking and inUse tracking.
        return profile.getCampaignId() != -1;
    }

    /**
     * Units are filtered in order by placement group, timeout, prior use, resolved vast dynamic
     * twin, asset types, wake-up time, tags, frequency cap, guard time and minimum fill rate; the
     * first failure returns false.
     */
    boolean isUnitEligible(
            InternalRequestInfo info,
            AdUnit u,
            HashMap<Integer, HashSet<String>> inUse,
            PriorityQueue<AdCandidate> outQueue,
            PrefetchConfig dailyStats,
            Sequencer sequencer) {

        // The request's group name is used for the inUse and guard-time lookups, while its
        // placement group name is used for the placement match.
        String groupName = info.getGroupName();
        long now = info.getNow();

        int unitId = u.getId();

        boolean allow = false;
        String placementGroupName = info.getPlacementGroupName();
        for (String c : u.getPlacementGroups()) {
            if (c.equals(placementGroupName)) {
                allow = true;
                break;
            }
        }

        if (!allow) {
            return false;
        }

        // This check and the inUse check below only reject units and do not record anything.
        if (this.candidateSource.isUnitTimedOut(unitId)) {
            if (this.logEnabled) {
                Logger.logWarning("    [" + groupName + "][" + unitId + "] unit is invalid");
            }
            return false;
        }

        // 一個跑過的unit不重複選
        if (inUse.containsKey(unitId) && inUse.get(unitId).contains(groupName)) {
            if (this.logEnabled) {
                Logger.logWarning("    [" + groupName + "][" + unitId + "] unit is used by " + inUse.get(unitId));
            }
            return false;
        }

        // skip a vast dynamic unit that is already resolved in the queue
        if (this.isVastDynamic(u)) {
            boolean resolved = false;

            for (AdCandidate pp : outQueue) {
                // A unit with ID 100000123 is skipped if the queue already holds a candidate with
                // ID 123.
                if (pp.getId() != unitId - 100000000) {
                    continue;
                }

                resolved = true;
                if (this.logEnabled) {
                    Logger.logWarning("    [" + groupName + "][" + unitId + "] vast dynamic unit is resolved");
                }
                break;
            }

            if (resolved) {
                return false;
            }
        }

        // 濾掉不符合assets過濾條件的縮圖檔
        if (1 == this.groupSettings.getFilterMode()) {
            // The allowed types come from the sequencer for the given daily stats; a unit is
            // rejected if any of its asset types is outside them.
            List<Asset.AssetType> requiredType = sequencer.getAllowedTypes(dailyStats, this.groupSettings.getFilterContext());
            if (Sequencer.hasDisallowedType(u.getAssetTypes(), requiredType)) {
                if (this.logEnabled) {
                    Logger.logWarning("    [" + groupName + "][" + unitId + "] unit asset filter to fetch");
                }
                return false;
            }
        }

        // 未到上架時間的unit不要fetch
        long future = u.getWakeUpTime() -  now;
        // A wake-up time equal to now gives 0 and is still rejected, so a unit is eligible only
        // once its wake-up time is strictly in the past.
        if (future >= 0) {
            if (this.logEnabled) {
                Logger.logWarning("    [" + groupName + "][" + unitId + "] unit waiting get up for [" + future + "]");
            }
            return false;
        }

        // 濾掉tag不符合的縮圖檔
        if (!AssetUtils.matchesAnyTagGroup(u.getAudienceTargeting(), this.collectTags(info))) {
            if (this.logEnabled) {
                Logger.logWarning("    [" + groupName + "][" + unitId + "] unit tag not matched");
            }
            return false;
        }

        // 濾掉超過頻率限制的物件
        if (AssetUtils.hasTriggeredEvent(u.getEventRule(), now, this.freqCapStore)) {
            if (this.logEnabled) {
                Logger.logWarning("    [" + groupName + "][" + unitId + "] unit is in freq cap");
            }
            return false;
        }

        // Check if Ad is still in the attempt period limit
        String s = this.candidateSource.buildResolveKey(groupName, u.getId());
        // An empty resolve key skips the guard-time check, so the unit is not held back by it.
        if (!StringUtils.isEmpty(s)) {
            if (this.candidateSource.wasRequestedWithin(s, u.getGuardTime())) {
                if (this.logEnabled) {
                    Logger.logWarning("    [" + groupName + "][" + unitId + "] unit in guard time ");
                }
                return false;
            }
        }

        double currentFillRate = this.candidateSource.computeScore(
                this.fillRate,
                u,
                this.groupSettings.getFillRateOption());
        // This compares the unscaled computed score; addUnits then multiplies it by the global
        // fill rate for the queue score.
        if (currentFillRate < this.groupSettings.getMinFillRate()) {
            if (this.logEnabled) {
                Logger.logWarning("    [" + groupName + "][" + unitId + "] unit fillRate[" + currentFillRate + "] < min[" + this.groupSettings.getMinFillRate() + "]");
            }
            return false;
        }

        return true;
    }

    /**
     * Any ID strictly above 100000000 counts; exactly 100000000 does not.
     */
    boolean isVastDynamic(AdUnit profile) {
        return profile.getId() > 100000000;
    }

    /**
     * Returns true only while another group's lock is still held: the lock's group differs from
     * this one and ownerLeaseTime is below l.getLock(). When ownerLeaseTime reaches l.getLock(), the lock is
     * cleared on the profile itself and false is returned. No lock, or this group's own lock, also
     * gives false.
     */
    boolean releaseExpiredOwner(String group, com.elderix.sdk.model.AdUnit u, long ownerLeaseTime) {
        com.elderix.sdk.model.GroupLock l = u.getOwner();

        if (l != null && !l.getGroup().equals(group)) {
            // Any lock value at or below ownerLeaseTime counts as expired; for example, a lock of
            // 50 with a lease time of 60 is released.
            if (ownerLeaseTime >= l.getLock()) {
                // reach the lifetime of owner lock, release it
                if (this.logEnabled) {
                    Logger.logWarning("    [" + group + "][" + u.getCampaignId()
                        + "] is unlocked from [" + u.getOwner().toString()
                        + "]");
                }
                // Clears the lock on the profile object itself, so a later call for any group
                // finds no lock.
                u.setOwner(null);
                return false;
            } else {
                // belong to other owner, cannot use in this group
                return true;
            }
        }

        return  false;
    }
}
