/*
 * Plain text asset read from the JSON "text" field, with no name, update time or file, so isRemote
 * and isDownloadable stay false.
 */
package com.elderix.sdk.model.asset;

import com.elderix.sdk.util.Logger;

import org.json.JSONObject;

public class TextAsset extends Asset {

    private String text = null;

    /**
     * cid is unused, and a missing "text" is logged and gives null.
     */
    public static TextAsset create(int cid, String assetId, JSONObject o) {
        try {
            return new TextAsset(assetId, o.getString("text"), 0);
        }
        catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    private TextAsset(String assetId, String text, long updatedTime) {
        super(AssetType.TEXT, assetId, updatedTime, null);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
