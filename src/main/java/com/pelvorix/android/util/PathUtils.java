package com.pelvorix.android.util;

import com.pelvorix.android.pop.FexApplication;

import java.io.File;

/**
 * The path helpers some views reach under this name; they hand on to FileUtils.
 */
public class PathUtils {

    public static String getFileName(String path) {
        return FileUtils.getFileName(path);
    }

    public static String getParentPath(String path) {
        return FileUtils.getParentPath(path);
    }

    public static String normalizePath(String path) {
        return FileUtils.normalizePath(path);
    }

    public static String toDisplayPath(String path) {
        return FileUtils.getDisplayPath(path);
    }

    public static boolean isLocalPath(String path) {
        return FileUtils.isLocalPath(path);
    }

    // Remote for the properties dialog, which walks the sizes of this device's files: any path
    // that names none (a server's, a USB stick's, an archive entry's).
    public static boolean isRemotePath(String path) {
        return !(FileUtils.isLocalPath(path) && new File(path).exists());
    }

    public static boolean isVirtualPath(String path) {
        return FileUtils.isVirtualPath(path);
    }

    public static boolean isUsbPath(String path) {
        return FileUtils.isUsbPath(path);
    }

    /**
     * The send page's root, "filesend://".
     */
    public static boolean isFileSendRoot(String path) {
        return "filesend://".equals(path) || "filesend:///".equals(path);
    }

    /**
     * Where downloaded plug-ins are kept: the "plugins" folder of the app's files.
     */
    public static String getPluginDir() {
        File dir = new File(FexApplication.getInstance().getFilesDir(), "plugins");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
