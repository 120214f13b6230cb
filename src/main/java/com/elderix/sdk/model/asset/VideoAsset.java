package com.elderix.sdk.model.asset;

import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils;

import org.json.JSONObject;

public class VideoAsset extends Asset {

    private int width = 0;
    private int height = 0;
    private int duration = 0;
    private long size = 0;
    private String url = null;
    private String urlHash = null;
    private String md5 = null;
    private String fileName = null;

    /**
     * size, updated_time, width, height, duration and url are required, and a missing or
     * non-numeric one is logged and gives null.
     */
    public static VideoAsset create(int cid, String assetId, JSONObject o) {
        try {
            long size = o.getLong("size");
            long updatedTime = o.getLong("updated_time");
            int width = o.getInt("width");
            int height = o.getInt("height");
            int duration = o.getInt("duration");
            String assetName = o.optString("name", null);
            String md5 = o.optString("md5", null);
            String url = o.getString("url");

            String urlHash = StringUtils.hash(url).substring(0, 8);
            String campaingIdStr = String.valueOf(cid);
            campaingIdStr = campaingIdStr.substring(Math.max(0, campaingIdStr.length() - 5));
            String extension = StringUtils.getExtension(url);
            extension = extension.equals("") ? "" : "." + extension;
            // With cid 1234567, a hash starting "ab12cd34" and extension "mp4", this gives
            // "34567_ab12cd34.mp4", and a URL with no extension gets no dot.
            String fileName = String.format("%s_%s%s", campaingIdStr, urlHash, extension);

            // updated_time is stored multiplied by 1000, as in ImageAsset.
            return new VideoAsset(
                    assetId
                    , updatedTime * 1000L
                    , assetName
                    , url
                    , urlHash
                    , md5
                    , size
                    , width
                    , height
                    , duration
                    , fileName);
        }
        catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    private VideoAsset(String assetId, long updatedTime, String assetName, String url, String urlHash, String md5,
                       long size, int width, int height, int duration, String fileName) {
        super(AssetType.VIDEO, assetId, updatedTime, assetName);
        this.url = url;
        this.urlHash = urlHash;
        this.md5 = md5;
        this.size = size;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.fileName = fileName;
    }

    /**
     * Width and height are the only fields that can change after creation.
     */
    public void setWidth(final int width) { this.width = width; }
    public void setHeight(final int height) { this.height = height; }

    @Override
    public boolean isRemote() {
        if (url != null && !url.startsWith("file://")) return true;
        return false;
    }

    @Override
    public boolean isDownloadable() {
        return true;
    }

    public String getUrl() {
        return this.url;
    }

    public String getMd5() {
        return this.md5;
    }

    public String getFileName() {
        return this.fileName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }
}
