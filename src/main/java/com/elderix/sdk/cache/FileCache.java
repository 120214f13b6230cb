/*
 * Stores string entries as files under a path prefix and tracks when each file was last written.
 * Keys are appended to the prefix to form file paths, and per-network entries live in a
 * "network_<id>" subdirectory. Modification times are kept in an in-memory map. Writes stamp the
 * current time, deletes drop the stamp, and the first lookup of an unseen path reads its time from
 * disk and keeps it. The JSON readers delete entries that fail to parse.
 */
package com.elderix.sdk.cache;

import com.elderix.sdk.util.FileUtil;
import com.elderix.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FileCache {
    private String prefix;
    /**
     * Maps full file path to last-known modification time in milliseconds. Once a path is present,
     * its value is returned instead of asking the file system, so later changes to the file by
     * other code are not seen by getModifiedTime.
     */
    private Map<String, Long> writeTimes = new HashMap<String, Long>();

    public FileCache(String prefix) {
        this.prefix = prefix;
    }

    public long getModifiedTime(String key) {
        String filePath = this.resolvePath(key);
        return this.getCachedModifiedTime(filePath);
    }

    /**
     * Takes a full path, not a key. A failed write deletes the file and drops its stamp, so
     * neither old content nor an old time remains.
     */
    public boolean writeAndStamp(String filePath, String content) {
        boolean success = FileUtil.writeFile(filePath, content);
        if (success) {
            this.writeTimes.put(filePath, System.currentTimeMillis());
        } else {
            this.deleteFile(filePath);
        }
        return success;
    }

    public String readString(String key) {
        String filePath = this.resolvePath(key);
        return this.readFile(filePath);
    }

    /**
     * Returns null for a missing or empty file. A parse error is logged and the file deleted, so
     * later reads return null instead of failing again.
     */
    public JSONObject readJson(String key) {
        JSONObject json = null;
        try {
            String content = this.readFile(this.resolvePath(key));
            if (content != null && content.length() > 0) {
                json = new JSONObject(content);
            }
        } catch (Exception e) {
            Logger.logException(e);
            this.deleteKey(key);
        }
        return json;
    }

    public boolean hasEntry(String key) {
        String filePath = this.resolvePath(key);
        return this.fileExists(filePath);
    }

    /**
     * Entries are separated by "#!#%", so "a#!#%b" gives [a, b]. A missing file yields an empty
     * list, and the result is a new ArrayList that callers can modify.
     */
    public List<String> readList(String key) {
        List<String> list = new ArrayList<String>();

        String content = this.readString(key);
        if (content != null) {
            try {
                list.addAll(this.splitEntries(content));
            } catch(Exception e) {}
        }

        return list;
    }

    public void deleteKey(String key) {
        this.deleteFile(this.resolvePath(key));
    }

    public boolean saveContent(String key, String content) {
        return this.writeAndStamp(this.resolvePath(key), content);
    }

    public JSONObject loadNetworkJson(int networkId, String key) {
        JSONObject json = null;
        String path = this.getNetworkPath(networkId, key);
        try {
            String content = this.readFile(path);
            if (content != null && content.length() > 0) {
                json = new JSONObject(content);
            }
        } catch (Exception e) {
            Logger.logException(e);
            this.deleteFile(path);
        }
        return json;
    }

    private List<String> splitEntries(String content) {
        List<String> list = new ArrayList<String>();
        try {
            if (content != null && content.length() > 0) {
                // Arrays.asList is fixed-size; readList copies it into its own list.
                return Arrays.asList(content.split("#!#%"));
            }
        } catch(Exception e) {
            Logger.logException(e);
        }
        return list;
    }

    public void deleteFile(String filePath) {
        FileUtil.deleteFile(filePath);
        this.writeTimes.remove(filePath);
    }

    /**
     * The first call for a path reads and caches the file's time. Later calls return the cached
     * value until a write or delete through this class changes it.
     */
    public long getCachedModifiedTime(String filePath) {
        long timeStamp = -1;
        if (this.writeTimes.containsKey(filePath)) {
            timeStamp = this.writeTimes.get(filePath);
        } else {
            timeStamp = FileUtil.getLastModified(filePath);
            this.writeTimes.put(filePath, timeStamp);
        }

        return timeStamp;
    }

    /**
     * Plain concatenation with no separator added: prefix "/c/" and key ".ph_cfg" give
     * "/c/.ph_cfg", while a prefix without a trailing separator joins straight onto the key.
     */
    public String resolvePath(String key) {
        return this.prefix + key;
    }

    /**
     * Creates the network directory on every call, reads included. For example, prefix "/c/", id 7
     * and key "x" give "/c/network_7/x".
     */
    public String getNetworkPath(int networkId, String key) {
        String path = this.prefix + "network_" + networkId;
        FileUtil.makeDirectory(path);
        path += "/" + key;
        return path;
    }

    public String readFile(String filePath) {
        return FileUtil.readFile(filePath);
    }

    public boolean fileExists(String filePath) {
        return FileUtil.fileExists(filePath);
    }
}
