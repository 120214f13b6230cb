/*
 * Downloadable file asset given by a URL, a size and an optional md5. Its local file name is the
 * last five characters of the campaign id, the first eight of the URL hash and the URL's
 * extension, such as "34567_ab12cd34.zip".
 */
package com.elderix.sdk.model.asset;

import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StringUtils;

import org.json.JSONObject;

public class RemoteFileAsset extends Asset {

    private long size = 0;
    private String url = null;
    private String md5 = null;
    private String fileName = null;

    public static RemoteFileAsset create(int cid, String assetId, JSONObject o) {
        try {
            long size = o.getLong("size");
            String md5 = o.optString("md5", null);
            String url = o.getString("url");
            String urlHash = StringUtils.hash(url).substring(0, 8);
            String campaingIdStr = String.valueOf(cid);
            campaingIdStr = campaingIdStr.substring(Math.max(0, campaingIdStr.length() - 5));
            String extension = StringUtils.getExtension(url);
            extension = extension.equals("") ? "" : "." + extension;
            String fileName = String.format("%s_%s%s", campaingIdStr, urlHash, extension);

            // The asset carries no name and an updated time of 0.
            return new RemoteFileAsset(
                    assetId
                    , url
                    , md5
                    , fileName
                    , 0
                    , size
            );
        }
        catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    private RemoteFileAsset(String assetId, String url, String md5, String fileName, long updatedTime, long size) {
        super(AssetType.REMOTE_FILE, assetId, updatedTime, null);
        this.size = size;
        this.url = url;
        this.md5 = md5;
        this.fileName = fileName;
    }

    /**
     * Reports remote whatever the URL scheme is, unlike ImageAsset and VideoAsset.
     */
    @Override
    public boolean isRemote() {
        return true;
    }

    @Override
    public boolean isDownloadable() {
        return true;
    }

    public long getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getFileName() {
        return fileName;
    }

}
