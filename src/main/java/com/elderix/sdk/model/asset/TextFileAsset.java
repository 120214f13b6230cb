/*
 * Text asset written out as a file, with a file name built from the campaign id and a hash of the
 * text itself, so the same text in the same campaign maps to the same name.
 */
package com.elderix.sdk.model.asset;

import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils;

import org.json.JSONObject;

public class TextFileAsset extends Asset {

    private String text = null;
    private String fileName = null;
    private String extension = null;
    /**
     * Nothing in this class assigns size, so getSize returns -1.
     */
    private long size = -1;

    public static TextFileAsset create(int cid, String assetId, JSONObject o) {
        try {
            String text = o.getString("text");
            // The extension defaults to "txt" and always gets a dot, so cid 1234567 with text
            // hashing to "ab12cd34" gives "34567_ab12cd34.txt".
            String extension = o.optString("extension", "txt");
            String textHash = StringUtils.hash(text).substring(0, 8);
            String campaingIdStr = String.valueOf(cid);
            campaingIdStr = campaingIdStr.substring(Math.max(0, campaingIdStr.length() - 5));
            String fileName = String.format("%s_%s.%s", campaingIdStr, textHash, extension);

            return new TextFileAsset(
                    assetId
                    , text
                    , extension
                    , fileName
                    , 0
            );
        }
        catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    /**
     * This constructor is public, unlike those of the other assets, so a caller can build one with
     * a file name of its own.
     */
    public TextFileAsset(String assetId, String text, String extension, String fileName, long updatedTime) {
        super(AssetType.TEXT_FILE, assetId, updatedTime, null);
        this.text = text;
        this.extension = extension;
        this.fileName = fileName;
    }

    @Override
    public boolean isDownloadable() {
        return true;
    }

    public String getText() {
        return text;
    }

    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return this.size;
    }
}
