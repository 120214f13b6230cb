/*
 * Maps upper-cased asset ids to Assets and also records which ids hold remote files and which
 * asset types are present, so lookups by AssetSlot and type checks need no scan.
 */
package com.elderix.sdk.model.asset;

import com.elderix.sdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public class AssetMap extends HashMap<String, Asset> {

    private List<String> remoteKeys = new ArrayList();
    private Set<Asset.AssetType> types = new HashSet<>();

    /**
     * Ids are upper-cased with Locale.ROOT, so "image1" is stored as "IMAGE1" and matches
     * AssetSlot.IMAGE1 in hasSlot and getAsset. An entry that fails to parse is skipped, but a
     * value that isn't an object makes the whole map null.
     */
    public static AssetMap fromJson(int cid, JSONObject fromJson) {
        try {
            AssetMap assetMap = new AssetMap();
            Iterator<String> keys = fromJson.keys();
            while (keys.hasNext()) {
                String assetId = keys.next();
                JSONObject fromAsset = fromJson.getJSONObject(assetId);
                Asset a = Asset.fromJson(cid, assetId, fromAsset);
                if (a != null) {
                    assetMap.addAsset(assetId.toUpperCase(Locale.ROOT), a);
                }
            }
            return assetMap;
        }
        catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    public Asset addAsset(String assetId, Asset asset) {
        if (asset.getType() == Asset.AssetType.REMOTE_FILE) {
            this.remoteKeys.add(assetId);
        }
        this.types.add(asset.getType());
        return super.put(assetId, asset);
    }

    public List<String> getRemoteKeys() {
        return this.remoteKeys;
    }

    public boolean hasType(Asset.AssetType type) {
        return this.types.contains(type);
    }

    public boolean hasSlot(AssetSlot slot) {
        return this.containsKey(slot.toString());
    }

    public Asset getAsset(AssetSlot slot) {
        return this.get(slot.toString());
    }

    /**
     * Sends plain put calls through addAsset so that remoteKeys and types are updated as well.
     */
    @Override
    public Asset put(String key, Asset value) {
        return this.addAsset(key, value);
    }
}
