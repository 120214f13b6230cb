package app.filetask;

import com.elderix.sdk.model.AdCandidate;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.CacheEntry;
import com.elderix.sdk.util.Logger;

import java.util.HashSet;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeMap;

/**
 * The resolver for ads the repository holds: an ad not yet queued in this round and not
 * downloading now goes to the layer of its ad (best first), and takes one of the group's places.
 */
public class ImageCacheConfig implements CandidateResolver {
    private final boolean debug;

    public ImageCacheConfig(boolean debug) {
        this.debug = debug;
    }

    @Override
    public AdCandidate resolve(CacheEntry entry, AdCandidate candidate, PriorityQueue<AdCandidate> candidates, Set<String> running,
                               TreeMap<Integer, PriorityQueue<AdCandidate>> layers, HashSet<String> added, DownloadCallback callback) {
        AdUnit ad = candidate.getSource();
        String key = ad.getKey();
        if (added.contains(key) || running.contains(key)) {
            if (callback != null) {
                callback.onCandidateAbandoned(candidate, "already fetching");
            }
        } else {
            added.add(key);
            PriorityQueue<AdCandidate> layer = layers.get(ad.getLayer());
            if (layer == null) {
                layer = new PriorityQueue<AdCandidate>(5, new ScoreComparator());
                layers.put(ad.getLayer(), layer);
            }
            layer.add(candidate);
            entry.decrementDepth();
            if (debug) {
                Logger.logDebug("    [%s] %s queued in layer %d", entry.getKey(), key, ad.getLayer());
            }
        }
        return candidates.poll();
    }
}
