package app.filetask;

import com.elderix.sdk.model.CacheEntry;
import com.elderix.sdk.scheduler.ExpiringItemList;

import java.util.ArrayList;
import java.util.Map;

/**
 * The serve requests waiting per group, and the groups they still need ads for.
 */
public interface GroupMapProvider {
    Map<String, ExpiringItemList> getGroupMap();

    ArrayList<CacheEntry> getPendingGroups();
}
