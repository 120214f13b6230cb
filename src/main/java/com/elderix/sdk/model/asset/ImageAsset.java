package com.elderix.sdk.model.asset;

import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils;

import org.json.JSONObject;

public class ImageAsset extends Asset {

    private int width = 0;
    private int height = 0;
    private long size = 0;
    private String url = null;
    private String urlHash = null;
    private String md5 = null;
    private String fileName = null;

    /**
     * updated_time, size, width, height and url are required, and a missing one is logged and
     * gives null. md5 and name default to null.
     */
    public static ImageAsset create(int cid, String assetId, JSONObject o) {
        try {
            long updatedTime = o.getLong("updated_time");
            long size = o.getLong("size");
            int width = o.getInt("width");
            int height = o.getInt("height");
            String md5 = o.optString("md5", null);
            String url = o.getString("url");
            boolean useLocalUrl = (url.startsWith("file://"));
            String assetName = o.optString("name", null);
            String urlHash = useLocalUrl ? url : StringUtils.hash(url).substring(0, 8);
            String campaingIdStr = String.valueOf(cid);
            // Keeps the last five characters of the campaign id, so 1234567 becomes "34567" while
            // 42 stays "42".
            campaingIdStr = campaingIdStr.substring(Math.max(0, campaingIdStr.length() - 5));
            String extension = StringUtils.getExtension(url);
            extension = extension.equals("") ? "" : "." + extension;
            String fileName = useLocalUrl ? url.substring(url.lastIndexOf("/") + 1)
                    : String.format("%s_%s%s", campaingIdStr, urlHash, extension);

            return new ImageAsset(
                    assetId
                    , updatedTime * 1000L
                    , assetName
                    , url
                    , urlHash
                    , md5
                    , size
                    , width
                    , height
                    , fileName);
        }
        catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    private ImageAsset(String assetId, long updatedTime, String assetName, String url, String urlHash, String md5,
                       long size, int width, int height, String fileName) {
        super(AssetType.IMAGE, assetId, updatedTime, assetName);
        this.url = url;
        this.urlHash = urlHash;
        this.width = width;
        this.height = height;
        this.size = size;
        this.fileName = fileName;
        this.md5 = md5;
    }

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

    public String getFileName() {
        return this.fileName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getSize() {
        return size;
    }

    public String getMd5() {
        return this.md5;
    }
}
