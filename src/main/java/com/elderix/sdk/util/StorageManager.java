package com.elderix.sdk.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.elderix.sdk.config.BuildConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * The SDK's storage folder: "<app external files dir><BuildConfig.basePath>/", or the same under
 * the internal files dir when no external storage is mounted. Configs, downloaded assets, videos
 * and the unpacked skin all live directly in it, so callers append file names to getDirectory().
 */
public class StorageManager {
    private static StorageManager instance = null;

    private final String directory;

    private StorageManager(Context context) {
        File root = isExternalStorageReady() ? context.getExternalFilesDir(null) : null;
        if (root == null) {
            root = context.getFilesDir();
        }
        this.directory = root.getAbsolutePath() + BuildConfig.basePath + "/";
    }

    public static synchronized StorageManager getInstance(Context context) {
        if (instance == null) {
            instance = new StorageManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * The folder path, ending with "/". The folder is created when missing.
     */
    public String getDirectory() {
        File dir = new File(directory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return directory;
    }

    public boolean isStorageAvailable() {
        File dir = new File(getDirectory());
        return dir.isDirectory() && dir.canWrite();
    }

    public static boolean isExternalStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * True when the storage folder's volume has more than minFreeBytes available.
     */
    public static boolean hasFreeSpace(Context context, long minFreeBytes) {
        return getAvailableBytes(getInstance(context).getDirectory()) > minFreeBytes;
    }

    /**
     * Bytes available on the volume holding path, or -1 when it can't be read.
     */
    public static long getAvailableBytes(String path) {
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (Exception e) {
            Logger.logException(e);
            return -1;
        }
    }

    /**
     * The lower-case hex MD5 of the file's content, or null when it can't be read.
     */
    public static String getFileMd5(String path) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
