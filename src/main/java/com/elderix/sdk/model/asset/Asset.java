/*
 * Base type for an ad asset, built from a JSON object whose "type" string picks which subclass's
 * create method parses the rest. Subclasses add their own fields and override isRemote and
 * isDownloadable, which both return false here.
 */
package com.elderix.sdk.model.asset;

import com.elderix.sdk.util.Logger;

import org.json.JSONObject;

import java.util.Locale;

public abstract class Asset {

    public static enum AssetType {
        UNKNOWN,
        IMAGE,
        VIDEO,
        REMOTE_FILE,
        TEXT_FILE,
        TEXT;

        /**
         * Case is ignored, so "image" gives IMAGE, and a name that matches no constant is logged
         * and mapped to UNKNOWN.
         */
        public static AssetType parse(String input) {
            try {
                return AssetType.valueOf(input.toUpperCase(Locale.ROOT));
            }
            catch (Exception ex) {
                Logger.logWarning("Un-support asset type: %s", input.toUpperCase());
                return UNKNOWN;
            }
        }
    }

    private String assetId = null;
    private Asset.AssetType type = Asset.AssetType.UNKNOWN;
    /**
     * Image and video assets store the JSON updated_time multiplied by 1000 here, and the other
     * subclasses pass 0.
     */
    private long updatedTime = 0;
    private String name = null;

    protected Asset(AssetType assetType, String assetId, long updatedTime, String name) {
        this.type = assetType;
        this.assetId = assetId;
        this.updatedTime = updatedTime;
        this.name = name;
    }

    /**
     * A missing "type" is logged and gives null, and so does UNKNOWN, which falls to default. Each
     * create method also returns null when its own parse fails, so callers must check for null.
     */
    public static Asset fromJson(int cid, String assetId, JSONObject o) {
        try {
            Asset asset = null;
            Asset.AssetType type = AssetType.parse(o.getString("type"));
            switch (type) {
                case IMAGE:
                    asset = ImageAsset.create(cid, assetId, o);
                    break;
                case VIDEO:
                    asset = VideoAsset.create(cid, assetId, o);
                    break;
                case TEXT:
                    asset = TextAsset.create(cid, assetId, o);
                    break;
                case REMOTE_FILE:
                    asset = RemoteFileAsset.create(cid, assetId, o);
                    break;
                case TEXT_FILE:
                    asset = TextFileAsset.create(cid, assetId, o);
                    break;
                default:
                    break;
            }
            return asset;
        }
        catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    public AssetType getType() {
        return this.type;
    }

    public boolean isRemote() {
        return false;
    }

    public boolean isDownloadable() {
        return false;
    }

    public long getUpdatedTime() {
        return this.updatedTime;
    }
}
