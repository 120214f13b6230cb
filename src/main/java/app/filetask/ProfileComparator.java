package app.filetask;

import com.elderix.sdk.model.CacheEntry;

import java.util.Comparator;

/**
 * Orders placement group entries for selection: the higher priority first, then the larger
 * number of ads to fetch.
 */
public class ProfileComparator implements Comparator<CacheEntry> {
    @Override
    public int compare(CacheEntry a, CacheEntry b) {
        int byPriority = Integer.compare(b.getPriority(), a.getPriority());
        return byPriority != 0 ? byPriority : Integer.compare(b.getDepth(), a.getDepth());
    }
}
