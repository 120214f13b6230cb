package app.filetask;

import com.elderix.sdk.model.AdCandidate;
import com.elderix.sdk.model.CacheEntry;

import java.util.HashSet;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeMap;

/**
 * Places an ad candidate of a group into the download layers, and gives the next candidate.
 */
public interface CandidateResolver {
    AdCandidate resolve(CacheEntry entry, AdCandidate candidate, PriorityQueue<AdCandidate> candidates, Set<String> running,
                        TreeMap<Integer, PriorityQueue<AdCandidate>> layers, HashSet<String> added, DownloadCallback callback);
}
