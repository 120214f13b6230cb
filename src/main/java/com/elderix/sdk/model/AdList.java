/*
 * Parses an ad list response into AdUnit items in weighted random order. fromJson keeps only items
 * that parse and report valid, and copies the list's ad_list_ref onto each of them. It trusts
 * count only when it matches the kept items, then shuffles. Any exception yields an empty list
 * rather than null.
 */
package com.elderix.sdk.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import com.elderix.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdList {
    private int count;
    private List<AdUnit> items;
    private String adListRef = null;

    private AdList() {
        count = 0;
        items = new ArrayList<AdUnit>();
    }

    public static AdList fromJson(JSONObject json) {
        AdList adList = new AdList();

        try {
            if (json.has("ad_list_ref")) {
                adList.adListRef = json.getString("ad_list_ref");
            }

            JSONArray jsonItems = json.getJSONArray("items");
            for (int i = 0; i < jsonItems.length(); ++i) {
                AdUnit item = AdUnit.fromJson(jsonItems.getJSONObject(i));

                if (item != null && item.isValid()) {
                    if (adList.adListRef != null) {
                        item.setAdListRef(adList.adListRef);
                    }

                    adList.items.add(item);
                }
            }

            // For example, count 5 with 3 valid items logs a warning and sets count to 3.
            // weightedShuffle relies on this value as its loop bound.
            adList.count = json.optInt("count", 0);
            if (adList.count != adList.items.size()) {
                Logger.logWarning("Mismatch property : count != items.length");
                adList.count = adList.items.size();
            }

            adList.weightedShuffle();

            return adList;
        } catch (Exception ex) {
            Logger.logException(ex);
            adList.count = 0;
            adList.items = new ArrayList<AdUnit>();

            return adList;
        }
    }

    // Reorders the items by weighted random picks and gives each picked item a rank.
    private void weightedShuffle() {
        // Only the first item's weight is checked for the -1 sentinel; an empty list also returns
        // here.
        if (count == 0 || items.get(0).getWeight() == -1) {
            // Do not shuffle
            return;
        }

        long totalWeight = 0;
        for (AdUnit ad : items) {
            totalWeight += ad.getWeight();
        }

        Random rand = new Random();
        long cweight, nweight;

        for (int i=0; i<count; ++i) {
            // nextDouble is in [0, 1), so the draw falls in [0, totalWeight) of the weight not yet
            // picked.
            nweight = (long)(rand.nextDouble() * totalWeight);
            cweight = 0;

            for (int j=i; j<count; ++j) {
                AdUnit ad = items.get(j);
                cweight += ad.getWeight();

                // Picks the first remaining item whose running weight reaches the draw and ranks
                // it count - i, so earlier picks rank higher. For example, with weights 1 and 3
                // and a draw of 2, the first item is skipped (1 < 2) and the second is picked (4
                // >= 2), given rank 2 and swapped to the front.
                if (cweight >= nweight) {
                    ad.setRank(count - i);
                    Collections.swap(items, i, j);
                    break;
                }
            }

            // Subtracts the picked item's weight, now at index i after the swap, so the next draw
            // spans only the items after it.
            totalWeight -= items.get(i).getWeight();
        }
    }

    public List<AdUnit> getItems() {
        return items;
    }
}
