package com.pelvorix.android.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.StorageConfig;
import com.pelvorix.android.pop.FexApplication;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Paths as the app writes them: local paths start with "/" (or "file://"); network paths are
 * "scheme://[domain;][user[:password]@]host[:port]/path" (smb, ftp, ftps, sftp, webdav, bt, adb and
 * the cloud disks, whose host is their type); pages of the app are virtual "scheme://" paths
 * (music://, pic://, search://, recycle://, app://...) or the "#home#" markers. A path inside an
 * archive is the archive's path, '*', and the entry's path.
 */
public class FileUtils {

    public static final String HOME = "#home#";
    public static final String HOME_PAGE = "#home_page#";
    public static final String ARCHIVE = "archive://";
    public static final String APP = "app://";

    public static final String[] CLOUD_SCHEMES = {"gdrive", "dropbox", "box", "onedrive", "megacloud", "sugarsync", "vdisk", "yandex", "s3", "kuaipan", "mediafire"};
    static final String[] NETWORK_SCHEMES = {"smb", "ftp", "ftps", "ftpes", "sftp", "webdav", "webdavs", "bt", "adb", "lan", "pcs"};
    static final String[] CATEGORY_SCHEMES = {"music", "video", "pic", "book", "doc", "apk", "gallery", "download", "compress", "appfolder"};
    static final String[] PLAYLIST_EXTENSIONS = {"m3u", "m3u8", "pls", "wpl"};

    private static List<String> storagePaths;
    private static boolean mountChanged;

    // ---- names and parts of a path

    /**
     * The text before "://", or null for a path with no scheme.
     */
    public static String getScheme(String path) {
        int i = path == null ? -1 : path.indexOf("://");
        return i > 0 ? path.substring(0, i).toLowerCase(Locale.US) : null;
    }

    public static String getProtocol(String path) {
        return getScheme(path);
    }

    private static boolean hasScheme(String path, String... schemes) {
        String scheme = getScheme(path);
        if (scheme != null) {
            for (String s : schemes) {
                if (s.equals(scheme)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isPage(String path, String page) {
        return path != null && path.toLowerCase(Locale.US).startsWith(page);
    }

    /**
     * The last name of the path, a trailing '/' ignored: "/a/b/" gives "b", "smb://host/" gives
     * "host", "/" gives "/"; a search's ("search://...&&keyword=name...") is the name searched for.
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        if (isSearchPath(path)) {
            return path.replaceFirst(".*&&keyword=([^&]*).*", "$1");
        }
        String p = path;
        while (p.length() > 1 && p.endsWith("/") && !p.endsWith("://")) {
            p = p.substring(0, p.length() - 1);
        }
        if (p.endsWith("://") || "/".equals(p)) {
            return p;
        }
        int i = p.lastIndexOf('/');
        return i < 0 ? p : p.substring(i + 1);
    }

    public static String getNameFromPath(String path) {
        return getFileName(path);
    }

    /**
     * The parent of the path, or null at a top ("/", "scheme://", "#home#"): "/a" gives "/",
     * "smb://host/share" gives "smb://host/", "smb://host/" gives "smb://".
     */
    public static String getParentPath(String path) {
        if (path == null || isTopPath(path)) {
            return null;
        }
        if (isSearchPath(path)) {
            // a search's files found go back to the folder searched
            return path.replaceFirst("^search://searchPath=(.*?)(&&.*)?$", "$1");
        }
        String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        int root = p.indexOf("://");
        int i = p.lastIndexOf('/');
        if (root >= 0) {
            if (i < root + 3) {
                return p.substring(0, root + 3);
            }
            String parent = p.substring(0, i);
            return parent.indexOf('/', root + 3) < 0 ? parent + "/" : parent;
        }
        return i < 0 ? null : i == 0 ? "/" : p.substring(0, i);
    }

    public static String getParentDir(String path) {
        return getParentPath(path);
    }

    /**
     * The text after the last '.', or null when the name has none.
     */
    public static String getExtension(String path) {
        String name = getFileName(path);
        int i = name == null ? -1 : name.lastIndexOf('.');
        return i < 0 || i == name.length() - 1 ? null : name.substring(i + 1);
    }

    public static String getFileSuffix(String path) {
        String ext = getExtension(path);
        return ext == null ? null : ext.toLowerCase(Locale.US);
    }

    public static String getNameWithoutExtension(String path) {
        String name = getFileName(path);
        int i = name == null ? -1 : name.lastIndexOf('.');
        return i < 0 ? name : name.substring(0, i);
    }

    public static String getBaseName(String path) {
        return getNameWithoutExtension(path);
    }

    public static String getTitle(String path) {
        return getNameWithoutExtension(path);
    }

    /**
     * Local paths lose "file://", repeated slashes and a trailing '/' (the roots "/" and
     * "scheme://" stay as they are).
     */
    public static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        String p = path.startsWith("file://") ? path.substring(7) : path;
        int start = p.indexOf("://");
        start = start < 0 ? 0 : start + 3;
        String head = p.substring(0, start);
        String tail = p.substring(start).replaceAll("/{2,}", "/");
        if (tail.length() > 1 && tail.endsWith("/")) {
            tail = tail.substring(0, tail.length() - 1);
        }
        return head + tail;
    }

    public static boolean isSamePath(String a, String b) {
        return a != null && b != null && normalizePath(a).equals(normalizePath(b));
    }

    /**
     * True when child is the path itself or lies below it.
     */
    public static boolean pathMatches(String path, String child) {
        String p = normalizePath(path);
        String c = normalizePath(child);
        return p != null && c != null && (c.equals(p) || c.startsWith(p.endsWith("/") ? p : p + "/"));
    }

    public static boolean isEncoded(String text) {
        return text != null && text.matches("(?s).*%[0-9a-fA-F]{2}.*");
    }

    public static String decodePath(String text) {
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * A path as the user reads it: no credentials, escapes decoded, no "file://".
     */
    public static String getDisplayPath(String path) {
        if (path == null) {
            return null;
        }
        String p = stripCredentials(path.startsWith("file://") ? path.substring(7) : path);
        return isEncoded(p) ? decodePath(p) : p;
    }

    public static String formatDisplayPath(String path) {
        return getDisplayPath(path);
    }

    /**
     * The name a user reads for a path: its last name, or the host for a server's root.
     */
    public static String getDisplayName(String path) {
        if (path == null) {
            return null;
        }
        String name = getFileName(getDisplayPath(path));
        if (name.endsWith("://") || name.length() == 0) {
            String host = getHost(path);
            return host != null ? host : name;
        }
        return name;
    }

    /**
     * For a network path, the part after "scheme:/" without credentials ("/host/dir"); null for
     * any other path.
     */
    public static String getPathSuffix(String path) {
        if (!isNetworkPath(path)) {
            return null;
        }
        String p = stripCredentials(path);
        return p.substring(p.indexOf("://") + 2);
    }

    // ---- network paths: "scheme://[domain;][user[:password]@]host[:port]/path"

    private static String getAuthority(String path) {
        int start = path == null ? -1 : path.indexOf("://");
        if (start < 0) {
            return null;
        }
        start += 3;
        int end = path.indexOf('/', start);
        return end < 0 ? path.substring(start) : path.substring(start, end);
    }

    private static String getCredentials(String path) {
        String authority = getAuthority(path);
        int at = authority == null ? -1 : authority.lastIndexOf('@');
        return at < 0 ? null : authority.substring(0, at);
    }

    private static String decode(String s) {
        try {
            return s == null ? null : URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public static int getCredentialIndex(String path) {
        return path.indexOf("://") + 3;
    }

    public static String getUsername(String path) {
        String cred = getCredentials(path);
        if (cred == null) {
            return null;
        }
        cred = cred.substring(cred.indexOf(';') + 1);
        int colon = cred.indexOf(':');
        return decode(colon < 0 ? cred : cred.substring(0, colon));
    }

    public static String getUser(String path) {
        return getUsername(path);
    }

    public static String getTokenFromPath(String path) {
        return getUsername(path);
    }

    public static String getCloudAccount(String path) {
        return getUsername(path);
    }

    public static String getPassword(String path) {
        String cred = getCredentials(path);
        int colon = cred == null ? -1 : cred.indexOf(':', cred.indexOf(';') + 1);
        return colon < 0 ? null : decode(cred.substring(colon + 1));
    }

    /**
     * The SMB domain (workgroup) written before ';' in the credentials, or null.
     */
    public static String getDomain(String path) {
        String cred = getCredentials(path);
        int semi = cred == null ? -1 : cred.indexOf(';');
        return semi < 0 ? null : decode(cred.substring(0, semi));
    }

    public static String getSmbDomain(String path) {
        return getDomain(path);
    }

    public static String getWorkgroup(String path) {
        return getDomain(path);
    }

    public static String getHostAndPort(String path) {
        String authority = getAuthority(path);
        return authority == null ? null : authority.substring(authority.lastIndexOf('@') + 1);
    }

    public static String getHost(String path) {
        String host = getHostAndPort(path);
        int colon = host == null ? -1 : host.lastIndexOf(':');
        return colon < 0 ? host : host.substring(0, colon);
    }

    public static String getHostName(String path) {
        return getHost(path);
    }

    public static String getDefaultName(String path) {
        return getHost(path);
    }

    public static String stripCredentials(String path) {
        String cred = getCredentials(path);
        if (cred == null) {
            return path;
        }
        int start = getCredentialIndex(path);
        return path.substring(0, start) + path.substring(start + cred.length() + 1);
    }

    public static String getPathWithoutCredentials(String path) {
        return stripCredentials(path);
    }

    /**
     * The path on the server after the host, from its '/': "smb://u:p@host/share/a" gives
     * "/share/a". The type is the server kind of AppSettings (1 for SMB).
     */
    public static String getRemotePath(String path, int type) {
        int start = getCredentialIndex(path);
        int slash = path.indexOf('/', start);
        return slash < 0 ? "/" : path.substring(slash);
    }

    /**
     * "scheme://host/" of a server path, without credentials: the key its bookmarks start with.
     */
    public static String getServerPrefix(String path) {
        return getScheme(path) + "://" + getHostAndPort(path) + "/";
    }

    /**
     * "scheme://[credentials@]host/" of a server path.
     */
    public static String getServerRoot(String path) {
        return path.substring(0, getCredentialIndex(path)) + getAuthority(path) + "/";
    }

    /**
     * The path moved onto the given server root, keeping the path on the server.
     */
    public static String replaceServer(String path, String serverRoot) {
        String root = serverRoot.endsWith("/") ? serverRoot.substring(0, serverRoot.length() - 1) : serverRoot;
        return root + getRemotePath(path, 0);
    }

    /**
     * The scheme of a network path, as FileObjectFactory lists its servers.
     */
    public static String getNetworkType(String path) {
        return getScheme(path);
    }

    /**
     * "type://user:password@type/path", the form a cloud account is stored under.
     */
    public static String buildNetPath(String type, String user, String password, String path) {
        return type + "://" + encodeUrlPart(user) + ":" + encodeUrlPart(password) + "@" + type + (path.startsWith("/") ? path : "/" + path);
    }

    public static String buildPath(String type, String user, String password, String path) {
        return buildNetPath(type, user, password, path);
    }

    /**
     * The URL under which the stream server serves a file: the server's base URL and the
     * path, each name percent-encoded when encode is set; withName keeps the file name at the end
     * (else only the encoded full path stands as one query-free name).
     */
    public static String buildStreamUrl(String path, String server, boolean encode, boolean withName) {
        String p = normalizePath(path);
        StringBuilder sb = new StringBuilder(server.endsWith("/") ? server.substring(0, server.length() - 1) : server);
        if (withName) {
            for (String part : p.split("/")) {
                if (part.length() > 0) {
                    sb.append('/').append(encode ? encodeUrlPart(part) : part);
                }
            }
        } else {
            sb.append('/').append(encode ? encodeUrlPart(p) : p);
        }
        return sb.toString();
    }

    /**
     * Percent-encodes one part of a URL; spaces become "%20".
     */
    public static String encodeUrlPart(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            return s;
        }
    }

    public static String urlEncode(String s) {
        return encodeUrlPart(s);
    }

    /**
     * Percent-encodes the characters a URL may not hold (spaces, non-ASCII), keeping its
     * structure and any escapes already there.
     */
    public static String encodeUrl(String url) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0, c; i < url.length(); i += Character.charCount(c)) {
            c = url.codePointAt(i);
            if (c > ' ' && c < 127 && c != '"' && c != '<' && c != '>' && c != '\\' && c != '^' && c != '`' && c != '{' && c != '|' && c != '}') {
                sb.append((char) c);
            } else {
                sb.append(encodeUrlPart(new String(Character.toChars(c))));
            }
        }
        return sb.toString();
    }

    /**
     * A name safe as a file name: characters that file systems refuse become '_'.
     */
    public static String encodeName(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
    }

    public static String toTempDirName(String name) {
        return encodeName(name);
    }

    public static String toLocationUrl(String path) {
        return isLocalPath(path) && !path.startsWith("file://") ? "file://" + path : path;
    }

    public static boolean isHttpUrl(String path) {
        return hasScheme(path, "http", "https");
    }

    public static boolean isSmbPath(String path) {
        return hasScheme(path, "smb");
    }

    /**
     * An SMB URL that already holds its credentials.
     */
    public static boolean isCompleteSmbUrl(String url) {
        return isSmbPath(url) && getCredentials(url) != null;
    }

    public static boolean isFtpPath(String path) {
        return hasScheme(path, "ftp", "ftps", "ftpes", "sftp");
    }

    public static boolean isBluetoothPath(String path) {
        return hasScheme(path, "bt");
    }

    public static boolean isLanPath(String path) {
        return hasScheme(path, "lan");
    }

    public static boolean isAdbPath(String path) {
        return hasScheme(path, "adb");
    }

    /**
     * An ADB path below a device: "adb://host:port/..." (the device list "adb://" is not).
     */
    public static boolean isAdbFilePath(String path) {
        return isAdbPath(path) && getRemotePath(path, 0).length() > 1;
    }

    /**
     * A device's storage root, "adb://host:port/" itself.
     */
    public static boolean isAdbStoragePath(String path) {
        return isAdbPath(path) && !isServerRoot(path) && getRemotePath(path, 0).length() <= 1;
    }

    public static boolean isPcsPath(String path) {
        return hasScheme(path, "pcs");
    }

    public static boolean isNetDiskPath(String path) {
        return hasScheme(path, CLOUD_SCHEMES);
    }

    public static boolean isCloudPath(String path) {
        return isNetDiskPath(path) || isPcsPath(path);
    }

    /**
     * The list of cloud accounts, "netdisk://".
     */
    public static boolean isCloudRootPath(String path) {
        return "netdisk://".equals(path);
    }

    public static boolean isCloudFolderPath(String path) {
        return isCloudPath(path) && path.endsWith("/");
    }

    /**
     * A cloud path of a signed-in account.
     */
    public static boolean isCloudStrictPath(String path) {
        return isCloudPath(path) && getCloudAccount(path) != null;
    }

    public static boolean isCloudMediaPath(String path) {
        return isCloudPath(path) && (isImageFolderPath(path) || isVideoFolderPath(path));
    }

    public static boolean isCloudSharePath(String path) {
        return isCloudPath(path) && getRemotePath(path, 0).toLowerCase(Locale.US).startsWith("/share");
    }

    /**
     * Any path of a server or cloud disk.
     */
    public static boolean isNetworkPath(String path) {
        return hasScheme(path, NETWORK_SCHEMES) || isNetDiskPath(path);
    }

    public static boolean isNetPath(String path) {
        return isNetworkPath(path) || isNetRootPath(path);
    }

    /**
     * The list of network kinds, "net://".
     */
    public static boolean isNetRootPath(String path) {
        return "net://".equals(path);
    }

    public static boolean isRemotePath(String path) {
        return isNetworkPath(path) || isHttpUrl(path);
    }

    /**
     * A list of servers: the scheme alone, "smb://".
     */
    public static boolean isServerRoot(String path) {
        return path != null && path.endsWith("://") && getScheme(path) != null;
    }

    /**
     * A list of the servers that the server-type dialog adds (FTP, SFTP, FTPS, WebDAV, ADB), where a
     * new server is added.
     */
    public static boolean isServerRootPath(String path) {
        return isServerRoot(path) && (isFtpPath(path) || hasScheme(path, "webdav", "adb"));
    }

    public static boolean isSmbRootPath(String path) {
        return isServerRoot(path) && isSmbPath(path);
    }

    // ---- pages of the app

    public static boolean isHomePath(String path) {
        return HOME.equals(path) || HOME_PAGE.equals(path);
    }

    public static boolean isMusicPath(String path) {
        return isPage(path, "music://");
    }

    public static boolean isAudioPath(String path) {
        return isMusicPath(path);
    }

    public static boolean isVideoPath(String path) {
        return isPage(path, "video://");
    }

    public static boolean isPicturePath(String path) {
        return isPage(path, "pic://");
    }

    public static boolean isImagePath(String path) {
        return isPicturePath(path);
    }

    public static boolean isImageLibraryPath(String path) {
        return isPicturePath(path);
    }

    public static boolean isGalleryPath(String path) {
        return isPage(path, "gallery://");
    }

    public static boolean isBookPath(String path) {
        return isPage(path, "book://");
    }

    public static boolean isDocumentPath(String path) {
        return isPage(path, "doc://");
    }

    public static boolean isDocumentFilePath(String path) {
        return FileTypeUtils.isDocumentFile(path);
    }

    public static boolean isTextPath(String path) {
        return FileTypeUtils.isTextFile(path);
    }

    public static boolean isZipPath(String path) {
        return FileTypeUtils.isArchive(FileTypeUtils.getFileType(path));
    }

    public static boolean isDownloadPath(String path) {
        return isPage(path, "download://");
    }

    public static boolean isCompressedPath(String path) {
        return isPage(path, "compress://");
    }

    public static boolean isApkPath(String path) {
        return isPage(path, "apk://");
    }

    /**
     * The media pages: music, video, pictures and the gallery.
     */
    public static boolean isMediaPath(String path) {
        return isMusicPath(path) || isVideoPath(path) || isPicturePath(path) || isGalleryPath(path);
    }

    public static boolean isCategoryPath(String path) {
        return hasScheme(path, CATEGORY_SCHEMES);
    }

    public static boolean isLibraryPath(String path) {
        return isPage(path, "library://");
    }

    public static boolean isBookmarkPath(String path) {
        return isPage(path, "bookmark://");
    }

    public static boolean isSearchPath(String path) {
        return isPage(path, "search://");
    }

    public static boolean isRecycleBinPath(String path) {
        return "recycle://".equals(path) || "recycle:///".equals(path);
    }

    public static boolean isRecycleBinSubPath(String path) {
        return isPage(path, "recycle://") && !isRecycleBinPath(path);
    }

    public static boolean isTrashPath(String path) {
        return isPage(path, "recycle://");
    }

    public static boolean isHistoryPath(String path) {
        return isPage(path, "history://");
    }

    public static boolean isLogPath(String path) {
        return isPage(path, "log://");
    }

    public static boolean isTaskPath(String path) {
        return isPage(path, "task://");
    }

    public static boolean isNotePath(String path) {
        return isPage(path, "note://");
    }

    public static boolean isHiddenListPath(String path) {
        return isPage(path, "hidden://");
    }

    public static boolean isRecentPath(String path) {
        return isPage(path, "recent://");
    }

    public static boolean isClipboardPath(String path) {
        return isPage(path, "clipboard://");
    }

    public static boolean isCleanerPath(String path) {
        return isPage(path, "clean://");
    }

    public static boolean isFavoritePath(String path) {
        return "favorite://".equals(path);
    }

    public static boolean isFavoriteFolderPath(String path) {
        return isPage(path, "favorite://") && !isFavoritePath(path);
    }

    public static boolean isEncryptedListPath(String path) {
        return isPage(path, "encrypt://");
    }

    /**
     * A file the app encrypted (".eslock").
     */
    public static boolean isEncryptedPath(String path) {
        return path != null && path.endsWith(".eslock");
    }

    public static boolean isSecurePath(String path) {
        return isEncryptedListPath(path) || isEncryptedPath(path);
    }

    /**
     * The app manager's pages, "appmgr://..." (its system app list is "appmgr://system").
     */
    public static boolean isAppManagerPath(String path) {
        return isPage(path, "appmgr://");
    }

    /**
     * The installed-app lists: "app://" with user, system, sdcard, backup or category below.
     */
    public static boolean isAppPath(String path) {
        return isPage(path, APP);
    }

    public static boolean isAppRootPath(String path) {
        return APP.equals(path);
    }

    public static boolean isUserAppPath(String path) {
        return isPage(path, APP + "user");
    }

    public static boolean isSystemAppPath(String path) {
        return path != null && (path.startsWith(APP + "system") || path.startsWith("appmgr://system"));
    }

    public static boolean isSdCardAppPath(String path) {
        return isPage(path, APP + "sdcard");
    }

    public static boolean isBackupAppPath(String path) {
        return isPage(path, APP + "backup");
    }

    public static boolean isAppBackupPath(String path) {
        return isBackupAppPath(path);
    }

    public static boolean isAppCategoryPath(String path) {
        return isPage(path, APP + "category");
    }

    /**
     * A page of the app rather than a folder somewhere: any scheme that names no server, cloud
     * disk or web address, and the "#home#" markers.
     */
    public static boolean isVirtualPath(String path) {
        if (path == null) {
            return false;
        }
        if (isHomePath(path)) {
            return true;
        }
        return getScheme(path) != null && !isRemotePath(path) && !isArchivePath(path) && !path.startsWith("file://") && !path.startsWith("content://");
    }

    public static boolean isSpecialPath(String path) {
        return isVirtualPath(path);
    }

    /**
     * Paths the clipboard may not paste into or out of: app pages and archives.
     */
    public static boolean isRestrictedPath(String path) {
        return isVirtualPath(path) || isInArchive(path);
    }

    /**
     * Pages whose header button does the page's own job (send, cast, clean, encrypt, apps).
     */
    public static boolean hasPageActionButton(String path) {
        return isPage(path, "filesend://") || isPage(path, "dlna_device://") || isCleanerPath(path) || isEncryptedListPath(path) || isAppPath(path);
    }

    public static boolean shouldReportViewMode(String path) {
        return isLocalPath(path) || isCategoryPath(path);
    }

    /**
     * The category pages, whose view menu offers the grouped views.
     */
    public static boolean useAlternateState(String path) {
        return isCategoryPath(path);
    }

    /**
     * Pages that fix their own layout: the gallery and the app manager.
     */
    public static boolean isLayoutRestricted(String path) {
        return isGalleryPath(path) || isAppManagerPath(path);
    }

    /**
     * Entries that content providers or app pages name: their path holds no readable name.
     */
    public static boolean usesEntryName(String path) {
        return path != null && path.startsWith("content://");
    }

    public static boolean usesEntryDisplayName(String path) {
        return isVirtualPath(path);
    }

    /**
     * The real folder behind a library page ("pic://" is the pictures folder); other paths stay.
     */
    public static String getRealPath(String path) {
        if (path == null) {
            return null;
        }
        String dir = null;
        if (isPicturePath(path)) {
            dir = Environment.DIRECTORY_PICTURES;
        } else if (isMusicPath(path)) {
            dir = Environment.DIRECTORY_MUSIC;
        } else if (isVideoPath(path)) {
            dir = Environment.DIRECTORY_MOVIES;
        } else if (isDownloadPath(path)) {
            dir = Environment.DIRECTORY_DOWNLOADS;
        } else if (isDocumentPath(path) || isBookPath(path)) {
            dir = Environment.DIRECTORY_DOCUMENTS;
        }
        if (dir == null) {
            return path;
        }
        String rest = path.substring(path.indexOf("://") + 3);
        return new File(Environment.getExternalStorageDirectory(), dir).getAbsolutePath() + (rest.length() > 0 && !rest.startsWith("/") ? "/" + rest : rest);
    }

    public static String resolveRealPath(String path) {
        return getRealPath(path);
    }

    /**
     * A path of the media store: "file://" and escapes removed.
     */
    public static String resolvePath(String path) {
        return normalizePath(isEncoded(path) ? decodePath(path) : path);
    }

    public static String getPicturesPath() {
        return getRealPath("pic://");
    }

    /**
     * Root of the app's folder on the cloud disk.
     */
    public static String getBaseDirectory() {
        return "pcs:/";
    }

    public static String getAppRoot() {
        return getBaseDirectory();
    }

    // ---- archives: "archive://" and the archive's path, '*' and the entry path

    public static boolean isArchivePath(String path) {
        return path != null && (path.startsWith(ARCHIVE) || path.indexOf('*') > 0);
    }

    public static boolean isInArchive(String path) {
        return isArchivePath(path);
    }

    public static String getArchiveRoot(String path) {
        int star = path.indexOf('*');
        return star < 0 ? path : path.substring(0, star);
    }

    public static boolean isArchiveRoot(String path) {
        String entry = getEntryPath(path);
        return entry.length() == 0 || "/".equals(entry);
    }

    public static String getEntryPath(String path) {
        int star = path.indexOf('*');
        return star < 0 ? "" : path.substring(star + 1);
    }

    /**
     * The archive file itself, as a local path.
     */
    public static String getLocalPath(String path) {
        String root = getArchiveRoot(path);
        return root.startsWith(ARCHIVE) ? root.substring(ARCHIVE.length()) : root;
    }

    public static String getArchiveFile(String path) {
        return getLocalPath(path);
    }

    public static String getArchiveFilePath(String path) {
        return getLocalPath(path);
    }

    /**
     * Entries listed from memory: an archive's size scan ends too soon to be worth cancelling.
     */
    public static boolean isNonCancellablePath(String path) {
        return isInArchive(path);
    }

    /**
     * Display paths that can't be walked: pages and archives; the scan takes the real path.
     */
    public static boolean needsRealPath(String path) {
        return isVirtualPath(path) || isInArchive(path);
    }

    // ---- local paths and storages

    public static boolean isLocalPath(String path) {
        return path != null && (path.startsWith("/") || path.startsWith("file://"));
    }

    public static boolean isLocalFile(String path) {
        return isLocalPath(path) && !path.endsWith("/");
    }

    public static boolean isFilePath(String path) {
        return isLocalFile(path);
    }

    public static boolean isRootPath(String path) {
        return "/".equals(path);
    }

    /**
     * A path with no parent: "/", a storage's root, "scheme://" and the home markers.
     */
    public static boolean isTopPath(String path) {
        return isRootPath(path) || isStorageRoot(path) || isHomePath(path) || isServerRoot(path);
    }

    public static boolean isDirectory(String path) {
        return isLocalPath(path) ? new File(normalizePath(path)).isDirectory() : path != null && path.endsWith("/");
    }

    public static boolean isDirectoryPath(String path) {
        return isDirectory(path);
    }

    public static boolean isAccessible(String path) {
        return !isLocalPath(path) || new File(normalizePath(path)).canRead();
    }

    public static boolean isAccessiblePath(String path) {
        return isAccessible(getLocalPath(path));
    }

    /**
     * A local file or folder whose parent folder lets it be removed.
     */
    public static boolean isDeletable(String path) {
        File parent = new File(normalizePath(path)).getParentFile();
        return isLocalPath(path) && parent != null && parent.canWrite();
    }

    /**
     * A path with a hidden ('.') folder or name in it.
     */
    public static boolean isHiddenPath(String path) {
        return path != null && normalizePath(path).contains("/.");
    }

    public static boolean isExcluded(String path) {
        return isHiddenPath(path);
    }

    public static boolean isLinkPath(String path) {
        if (!isLocalPath(path)) {
            return false;
        }
        try {
            File file = new File(normalizePath(path));
            File canonicalParent = file.getParentFile() == null ? null : file.getParentFile().getCanonicalFile();
            File resolved = canonicalParent == null ? file : new File(canonicalParent, file.getName());
            return !resolved.getCanonicalPath().equals(resolved.getAbsolutePath());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The app's own folders, internal and external.
     */
    private static List<String> getTrustedRoots() {
        Context context = FexApplication.getInstance();
        List<String> roots = new ArrayList<String>();
        roots.add(context.getFilesDir().getParent());
        File external = context.getExternalFilesDir(null);
        if (external != null) {
            roots.add(external.getParent());
        }
        return roots;
    }

    public static boolean isTrustedPath(String path) {
        return getTrustedRoots().contains(normalizePath(path));
    }

    public static boolean isTrustedSubPath(String path) {
        for (String root : getTrustedRoots()) {
            if (pathMatches(root, path) && !isSamePath(root, path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The roots of /proc, /sys and /dev, whose sizes mean nothing to a scan; null for a path
     * outside them.
     */
    public static String getSpecialRoot(String path) {
        for (String root : new String[] {"/proc", "/sys", "/dev"}) {
            if (pathMatches(root, path)) {
                return root;
            }
        }
        return null;
    }

    public static void setMountChanged(boolean changed) {
        mountChanged = changed;
    }

    /**
     * The mounted storages, the primary one first.
     */
    public static synchronized List<String> getStoragePaths() {
        if (storagePaths == null || mountChanged) {
            List<String> paths = new ArrayList<String>();
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
            Context context = FexApplication.getInstance();
            if (context != null) {
                for (File dir : context.getExternalFilesDirs(null)) {
                    String p = dir == null ? null : dir.getAbsolutePath();
                    int i = p == null ? -1 : p.indexOf("/Android/data/");
                    if (i > 0 && !paths.contains(p.substring(0, i))) {
                        paths.add(p.substring(0, i));
                    }
                }
            }
            storagePaths = paths;
            mountChanged = false;
        }
        return new ArrayList<String>(storagePaths);
    }

    public static String getDefaultPath() {
        return StorageConfig.getDefaultPath();
    }

    /**
     * The storage that holds the path, or null.
     */
    public static String getStorageRoot(String path) {
        String p = normalizePath(path);
        if (p != null && p.startsWith("/sdcard")) {
            return getDefaultPath();
        }
        String found = null;
        for (String root : getStoragePaths()) {
            if (pathMatches(root, p) && (found == null || root.length() > found.length())) {
                found = root;
            }
        }
        return found;
    }

    public static String getStorageRootPath(String path) {
        return getStorageRoot(path);
    }

    public static boolean isStorageRoot(String path) {
        return path != null && getStoragePaths().contains(normalizePath(path));
    }

    public static boolean isStorageRootPath(String path) {
        return isStorageRoot(path);
    }

    public static boolean isRootStorage(String path) {
        return isStorageRoot(path);
    }

    public static boolean isStoragePath(String path) {
        return isStorageRoot(path);
    }

    public static boolean supportsRootSize(String path) {
        return isStorageRoot(path);
    }

    /**
     * "/", which stands for all storages together.
     */
    public static boolean isAllStoragePath(String path) {
        return isRootPath(path);
    }

    public static boolean isSdcardPath(String path) {
        return isLocalPath(path) && getStorageRoot(path) != null;
    }

    public static boolean isSdCardPath(String path) {
        return isSdcardPath(path);
    }

    /**
     * Storage paths that show no usage bar: those inside an archive.
     */
    public static boolean isSdcardExcludedPath(String path) {
        return isInArchive(path);
    }

    public static boolean isInternalStorage(String path) {
        return isLocalPath(path) && pathMatches(getDefaultPath(), path);
    }

    /**
     * A folder of the external storage provider (documents UI).
     */
    public static boolean isExternalStoragePath(String path) {
        return path != null && path.startsWith("content://com.android.externalstorage.documents");
    }

    private static File getStorageFile(String path) {
        String root = getStorageRoot(path);
        return root == null ? null : new File(root);
    }

    public static boolean isMountedStorage(String path) {
        File root = getStorageFile(path);
        return root != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(root));
    }

    public static boolean isAvailablePath(String path) {
        return isMountedStorage(path);
    }

    public static boolean isRemovablePath(String path) {
        File root = getStorageFile(path);
        try {
            return root != null && Environment.isExternalStorageRemovable(root);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean isEmulatedPath(String path) {
        File root = getStorageFile(path);
        try {
            return root != null && Environment.isExternalStorageEmulated(root);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static boolean isPrimaryStorage(StorageConfig config, String path) {
        return isSamePath(StorageConfig.getPrimaryStoragePath(), getStorageRoot(path));
    }

    /**
     * A storage on a USB drive ("usb" in the name of its mount point) or the "usb://" page.
     */
    public static boolean isUsbPath(String path) {
        return isPage(path, "usb://") || isUsbStoragePath(path);
    }

    public static boolean isUsbStoragePath(String path) {
        String root = isLocalPath(path) ? getStorageRoot(path) : null;
        return root != null && getFileName(root).toLowerCase(Locale.US).contains("usb");
    }

    public static boolean isUsbStorage(String path) {
        return isUsbStoragePath(path);
    }

    /**
     * A removable storage that Android 5 and later let the app write only through the storage
     * access framework.
     */
    public static boolean needsSafAccess(String path) {
        File root = getStorageFile(path);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && root != null && !isInternalStorage(path) && !root.canWrite();
    }

    /**
     * The storage's name as the system describes it ("Internal shared storage", "SD card"), else
     * its folder's name.
     */
    public static String getStorageName(String path) {
        String name = AppConfig.getStorageName(path);
        return name != null ? name : getFileName(path);
    }

    /**
     * The storages by the path they resolve to: a scan of "/" meets each storage under several
     * names (/sdcard, /storage/emulated/0...) and counts only the first.
     */
    public static List<String> getAcceptedNames() {
        List<String> names = new ArrayList<String>();
        for (String root : getStoragePaths()) {
            String name = canonical(root);
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * For a folder that is one of the storages under any of its names, the storage's resolved
     * path; null for any other folder.
     */
    public static String getAcceptedName(String path) {
        if (!isLocalPath(path)) {
            return null;
        }
        String name = canonical(normalizePath(path));
        return getAcceptedNames().contains(name) ? name : null;
    }

    private static String canonical(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (Exception e) {
            return path;
        }
    }

    // ---- kinds of files

    public static boolean isMusicFile(String path) {
        return FileTypeUtils.isAudio(FileTypeUtils.getFileType(path));
    }

    public static boolean isPlaylistFile(String path) {
        String ext = getFileSuffix(path);
        for (String e : PLAYLIST_EXTENSIONS) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMediaFile(String path) {
        int type = FileTypeUtils.getFileType(path);
        return FileTypeUtils.isAudio(type) || FileTypeUtils.isVideo(type) || FileTypeUtils.isImage(type);
    }

    /**
     * A folder named for pictures (DCIM, Pictures, Camera, Photos).
     */
    public static boolean isImageFolderPath(String path) {
        String name = String.valueOf(getFileName(path)).toLowerCase(Locale.US);
        return name.equals("dcim") || name.equals("pictures") || name.equals("camera") || name.equals("photos");
    }

    public static boolean isVideoFolderPath(String path) {
        String name = String.valueOf(getFileName(path)).toLowerCase(Locale.US);
        return name.equals("movies") || name.equals("video") || name.equals("videos");
    }

    /**
     * Paths ADB browsing can't open: no host, or a scheme other than adb.
     */
    public static boolean isUnsupportedPath(String path) {
        return !isAdbPath(path) || getHost(path) == null || getHost(path).length() == 0;
    }

    /**
     * The kind of place a path is, as the selection menus read it: 0 a storage root or "/", 3
     * another local path, 12 FTP/FTPS, 13 Bluetooth, 14 SFTP, 16 WebDAV, 17 Box, 18 another
     * cloud disk, 23 SMB, 24 a web address, 25 LAN, 26 Dropbox, 27 search, 28 Google Drive, 31
     * ADB, 33 another page of the app; -1 when unknown.
     */
    public static int getPathType(String path) {
        if (path == null) {
            return -1;
        }
        if (isRootPath(path) || isStorageRoot(path)) {
            return 0;
        }
        if (isLocalPath(path)) {
            return 3;
        }
        String scheme = getScheme(path);
        if (scheme == null) {
            return -1;
        }
        if (isFtpPath(path)) {
            return "sftp".equals(scheme) ? 14 : 12;
        }
        if (isBluetoothPath(path)) {
            return 13;
        }
        if (scheme.startsWith("webdav")) {
            return 16;
        }
        if ("box".equals(scheme)) {
            return 17;
        }
        if ("dropbox".equals(scheme)) {
            return 26;
        }
        if ("gdrive".equals(scheme)) {
            return 28;
        }
        if (isCloudPath(path)) {
            return 18;
        }
        if (isSmbPath(path)) {
            return 23;
        }
        if (isHttpUrl(path)) {
            return 24;
        }
        if (isLanPath(path)) {
            return 25;
        }
        if (isSearchPath(path)) {
            return 27;
        }
        if (isAdbPath(path)) {
            return 31;
        }
        return isVirtualPath(path) ? 33 : -1;
    }
}
