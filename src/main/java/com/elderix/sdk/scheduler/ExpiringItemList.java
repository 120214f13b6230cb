/*
 * Keeps RequestContext items, at most one per placement id, sorted by start time. Loaded items get
 * a start time a day ahead and are evicted whenever an unloaded item is added. Unloaded items
 * added within that day therefore sort first, and isFirstPinned reports whether a loaded item is
 * at the head.
 */
package com.elderix.sdk.scheduler;

import com.elderix.sdk.model.RequestContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ExpiringItemList {

	private List<RequestContext> items = null;

	ExpiringItemList() {
		items = new ArrayList<RequestContext>();
	}

	List<RequestContext> getItems() {
		return this.items;
	}

	/**
	 * A placement id already present makes the call a no-op, so the earlier entry keeps its start
	 * time.
	 */
	void addItem(RequestContext context) {
		for(RequestContext item: items) {
			if(item.getPlacementId().equals(context.getPlacementId())) {
				return;
			}
		}

		long currentTime = System.currentTimeMillis();

		if(context.isLoaded()) {
			// 86400000 ms is 24 hours, so a loaded item added at time T sorts after items started
			// before T + 24 h.
			currentTime += 86400000;
		}

		context.setStartTime(currentTime);

		if (!context.isLoaded()) {
			Iterator<RequestContext> iterator = items.iterator();
			while (iterator.hasNext()) {
				RequestContext item = iterator.next();
				if (item.isLoaded()) {
					iterator.remove();
				}
			}
		}
		items.add(context);

		// Collections.sort is stable, so items with equal start times keep their insertion order.
		Collections.sort(items, new Comparator() {
            // earliest start time first
            public int compareByRank(RequestContext lhs, RequestContext rhs) {
                if (lhs.getStartTime() < rhs.getStartTime()) {
                    return -1;
                } else {
                    if (lhs.getStartTime() == rhs.getStartTime()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            }

            @Override
            public int compare(Object o1, Object o2) {
                return this.compareByRank((RequestContext)o1, (RequestContext)o2);
            }
        });
	}

	/**
	 * Returning right after the removal ends the for-each before it can step over the changed
	 * list.
	 */
	boolean removeItemById(String placementId) {
		for(RequestContext item: items) {
			if(item.getPlacementId().equals(placementId)) {
				items.remove(item);
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns 0 for an empty list.
	 */
	long getLatestExpiry() {
		long latestExpiry = 0;

		for(RequestContext item: items) {
			if(latestExpiry < item.getEndTime()) {
				latestExpiry = item.getEndTime();
			}
		}

		return latestExpiry;
	}

	boolean removeItem(RequestContext item) {
        for(RequestContext obj: items) {
            if(obj.getPlacementId().equals(item.getPlacementId())) {
                items.remove(obj);
                return true;
            }
        }
        return false;
	}

	public int getSize() {
		return this.items.size();
	}

	boolean isFirstPinned() {
		return (this.items.size() > 0) && this.items.get(0).isLoaded();
	}
}
