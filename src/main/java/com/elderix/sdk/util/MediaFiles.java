/*
 * Works out where a downloadable asset's cached file lives and whether that file is complete. The
 * four typed assets (video, remote file, text file, image) each supply a file name and an expected
 * size. The file sits under the StorageManager directory, and comparing its length with the
 * expected size gives the cache state that isAllCached checks for each downloadable asset.
 * isTypeAllowed separately filters against a list of blocked asset types.
 */
package com.elderix.sdk.util;

import android.content.Context;

import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.AssetMap;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.RemoteFileAsset;
import com.elderix.sdk.model.asset.TextFileAsset;
import com.elderix.sdk.model.asset.VideoAsset;

import java.io.File;
import java.util.List;

public class MediaFiles {
    public static long getFileSize(Context context, Asset asset) {
        File file = MediaFiles.getCacheFile(context, asset);
        // Actual bytes on disk; 0 for an asset type without a file name or when the file is
        // missing.
        return ((file == null) || (!file.exists())) ? 0 : file.length();
    }

    /**
     * Expected byte size taken from the asset; 0 for types that carry none.
     */
    public static long getContentSize(Asset asset) {
        switch(asset.getType()) {
            case VIDEO: {
                return ((VideoAsset)asset).getSize();
            }
            case REMOTE_FILE: {
                return ((RemoteFileAsset)asset).getSize();
            }
            case TEXT_FILE: {
                return ((TextFileAsset)asset).getSize();
            }
            case IMAGE: {
                return ((ImageAsset)asset).getSize();
            }
            default: {
                break;
            }
        }

        return 0;
    }

    /**
     * True for a null map, and otherwise only when every downloadable asset is in state 4; assets
     * that are not downloadable are skipped.
     */
    public static boolean isAllCached(Context context, AssetMap assetMap) {
        if(assetMap != null) {
            for(Asset asset : assetMap.values()) {
                if(asset.isDownloadable() && MediaFiles.getCacheState(context, asset) != 4) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns false for a null list, or when the list holds IMAGE for a non-video or VIDEO for a
     * video; any other entries in the list are ignored.
     */
    public static boolean isTypeAllowed(boolean isVideo, List<Asset.AssetType> blockedTypes) {
        if(blockedTypes == null) {
            return false;
        }

        for(Asset.AssetType type : blockedTypes) {
            if(type == Asset.AssetType.IMAGE && (!isVideo)) {
                return false;
            }

            if(type == Asset.AssetType.VIDEO && isVideo) {
                return false;
            }
        }

        return true;
    }

    // 1: file missing, 2: size differs from the expected one, 4: fully cached
    public static int getCacheState(Context context, Asset asset) {
        File file = MediaFiles.getCacheFile(context, asset);
        if((file != null) && (file.exists())) {
            // An expected size of -1 disables the size check, so any existing file counts as
            // cached; a 900-byte file against an expected 1000 gives 2.
            return ((file.length() != MediaFiles.getContentSize(asset)) && (MediaFiles.getContentSize(asset) != -1)) ? 2 : 4;
        }

        return 1;
    }

    private static File getCacheFile(Context context, Asset asset) {
        File file = null;
        String fileName;
        switch(asset.getType()) {
            case VIDEO: {
                fileName = ((VideoAsset)asset).getFileName();
                break;
            }
            case REMOTE_FILE: {
                fileName = ((RemoteFileAsset)asset).getFileName();
                break;
            }
            case TEXT_FILE: {
                fileName = ((TextFileAsset)asset).getFileName();
                break;
            }
            case IMAGE: {
                fileName = ((ImageAsset)asset).getFileName();
                break;
            }
            default: {
                fileName = null;
                break;
            }
        }

        if(fileName != null) {
            // The name is appended directly to the directory string, with no separator added.
            file = new File(StorageManager.getInstance(context).getDirectory() + fileName);
        }

        return file;
    }
}
