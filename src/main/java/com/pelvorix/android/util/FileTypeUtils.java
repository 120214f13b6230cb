package com.pelvorix.android.util;

import android.webkit.MimeTypeMap;

import com.pelvorix.fs.FsEntry;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Kinds of files by extension. getFileType gives one of the kinds below, or -1 for a name the
 * table does not know.
 */
public class FileTypeUtils {

    public static final int IMAGE = 1;
    public static final int AUDIO = 2;
    public static final int VIDEO = 3;
    public static final int DOCUMENT = 4;
    public static final int TEXT = 5;
    public static final int ARCHIVE = 6;
    public static final int APK = 7;
    public static final int ZIP = 8;
    public static final int APP_BUNDLE = 9;
    public static final int APP_PACKAGE = 10;
    public static final int INSTALLER = 11;
    public static final int EXECUTABLE = 12;

    private static final Map<String, Integer> TYPES = new HashMap<String, Integer>();

    static {
        put(IMAGE, "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "wbmp");
        put(AUDIO, "mp3", "wav", "ogg", "oga", "m4a", "aac", "flac", "amr", "mid", "midi", "wma", "ape", "opus");
        put(VIDEO, "mp4", "3gp", "3gpp", "mkv", "avi", "mov", "wmv", "flv", "webm", "m4v", "rmvb", "rm", "ts", "mpg", "mpeg");
        put(DOCUMENT, "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "odt", "ods", "odp", "rtf", "epub", "wps");
        put(TEXT, "txt", "log", "xml", "json", "html", "htm", "csv", "ini", "conf", "md", "java", "c", "cpp", "h", "js", "css", "sh", "prop");
        put(ARCHIVE, "rar", "7z", "tar", "gz", "tgz", "bz2", "xz");
        put(ZIP, "zip", "jar");
        put(APK, "apk");
        put(APP_BUNDLE, "xapk", "apks", "aab");
        put(APP_PACKAGE, "ipa", "deb", "rpm");
        put(INSTALLER, "msi", "pkg", "dmg");
        put(EXECUTABLE, "exe", "com", "bat", "bin", "run");
    }

    private static void put(int type, String... extensions) {
        for (String ext : extensions) {
            TYPES.put(ext, type);
        }
    }

    public static int getFileType(String path) {
        String ext = FileUtils.getFileSuffix(path);
        Integer type = ext == null ? null : TYPES.get(ext);
        return type == null ? -1 : type;
    }

    public static int getFileType(FsEntry entry) {
        return getFileType(entry.getName());
    }

    public static int getTypeByPath(String path) {
        return getFileType(path);
    }

    public static boolean isImage(int type) {
        return type == IMAGE;
    }

    public static boolean isAudio(int type) {
        return type == AUDIO;
    }

    public static boolean isMusic(int type) {
        return isAudio(type);
    }

    public static boolean isVideo(int type) {
        return type == VIDEO;
    }

    public static boolean isDocument(int type) {
        return type == DOCUMENT || type == TEXT;
    }

    public static boolean isArchive(int type) {
        return type == ARCHIVE || type == ZIP;
    }

    public static boolean isApk(int type) {
        return type == APK;
    }

    public static boolean isAppBundle(int type) {
        return type == APP_BUNDLE;
    }

    public static boolean isAppPackage(int type) {
        return type == APP_PACKAGE;
    }

    public static boolean isInstaller(int type) {
        return type == INSTALLER;
    }

    public static boolean isExecutable(int type) {
        return type == EXECUTABLE;
    }

    public static boolean isImage(String path) {
        return isImage(getFileType(path));
    }

    public static boolean isAudio(String path) {
        return isAudio(getFileType(path));
    }

    public static boolean isVideo(String path) {
        return isVideo(getFileType(path));
    }

    /**
     * The MIME type of the name by its extension, or the match-all type when unknown.
     */
    public static String getMimeType(String name) {
        String ext = FileUtils.getFileSuffix(name);
        String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime != null ? mime : "*/*";
    }

    public static boolean isDocumentFile(String path) {
        return getFileType(path) == DOCUMENT;
    }

    public static boolean isTextFile(String path) {
        return getFileType(path) == TEXT;
    }

    public static boolean isApkFile(String path) {
        return getFileType(path) == APK;
    }

    public static boolean isZipArchive(String path) {
        return getFileType(path) == ZIP;
    }

    /**
     * Files the app opens itself: text in its editor, archives in its viewer, music in its
     * player.
     */
    public static boolean isInternalType(String path) {
        int type = getFileType(path);
        return type == TEXT || isArchive(type) || type == AUDIO;
    }

    /**
     * Entry names no Android file system takes (':', '*', '?', '"', '<', '>', '|', '\\' or
     * control characters), so the entry can't be opened out of its archive.
     */
    public static boolean isUnsupportedName(String name) {
        return name != null && !name.toLowerCase(Locale.US).equals(FileUtils.encodeName(name).toLowerCase(Locale.US));
    }
}
