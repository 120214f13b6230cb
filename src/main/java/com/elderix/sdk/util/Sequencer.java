package com.elderix.sdk.util;

import android.content.Context;

import com.elderix.sdk.config.PrefetchConfig;
import com.elderix.sdk.event.NetworkType;
import com.elderix.sdk.model.AdUnit;
import com.elderix.sdk.model.asset.Asset.AssetType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fetch policy: whether a background fetch or prefetch may run now, and which asset types may
 * be downloaded on the current network (video only on a fast one).
 */
public class Sequencer {
    /**
     * True when fetching must wait: prefetch is off or there is no network. The fetch state is the
     * data source's session state (1 with the app in front, 2 in the background): fetching runs in
     * both.
     */
    public boolean isFetchRestricted(int fetchState, int networkType, Context context, PrefetchConfig config) {
        if (config != null && config.isDisabled()) {
            return true;
        }
        return !NetworkType.isConnected(networkType);
    }

    /**
     * True when the ad has an asset of a type not allowed now.
     */
    public boolean isFiltered(List<AssetType> allowed, AdUnit ad) {
        return ad != null && hasDisallowedType(ad.getAssetTypes(), allowed);
    }

    public static boolean hasDisallowedType(List<AssetType> types, List<AssetType> allowed) {
        if (types == null) {
            return false;
        }
        for (AssetType type : types) {
            if (allowed == null || !allowed.contains(type)) {
                return true;
            }
        }
        return false;
    }

    public List<AssetType> getAllowedTypes(PrefetchConfig config, int networkType) {
        List<AssetType> types = new ArrayList<AssetType>();
        if (!NetworkType.isConnected(networkType) || (config != null && config.isDisabled())) {
            return types;
        }
        types.addAll(Arrays.asList(AssetType.IMAGE, AssetType.REMOTE_FILE, AssetType.TEXT_FILE, AssetType.TEXT));
        if (NetworkType.isHighSpeed(networkType)) {
            types.add(AssetType.VIDEO);
        }
        return types;
    }
}
