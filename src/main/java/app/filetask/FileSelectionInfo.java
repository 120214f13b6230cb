/*
 * Describes a browsed path and a selection of entries as public flags, all computed once in the
 * constructor. Path flags come from a numeric path type and from FileUtils checks on the path, or
 * on the archive's own path when the path points inside an archive. Selection flags come from a
 * single pass over the entries. The has flags start false and are set when a kind of entry is
 * seen. The can flags start true and are only ever cleared, so an action stays allowed only if no
 * entry forbids it.
 */
package app.filetask;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.pelvorix.android.pop.StorageConfig;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.impl.pcs.PcsRootFolder;

import java.util.List;

/**
 * 当前选中文件的信息
 */

public class FileSelectionInfo {

    public boolean isStorageRoot;
    public boolean isRoot;
    public boolean isExternalStorage;
    public boolean isLocal;
    public boolean isSmb;
    public boolean isFtp;
    public boolean isSftp;
    public boolean isWebdav;

    public boolean isNetwork;
    public boolean isBox;
    public boolean isDropbox;
    public boolean isGoogleDrive;
    public boolean isHome;
    public boolean isLan;
    public boolean isCloud;
    public boolean isCloudFolder;
    public boolean isCloudStrict;
    public boolean isCloudMedia;
    public boolean isCloudShare;
    public boolean isTrusted;
    public boolean isSearch;
    public boolean isPlugin;

    public boolean isHidden;
    public boolean isLink;
    public boolean isImageFolder;
    public boolean isVideoFolder;
    public boolean isArchived;
    public boolean isDocument;
    public boolean isMediaFile;
    public boolean isTrash;
    public boolean isSpecial;
    public boolean isAudio;
    public boolean isVideo;
    public boolean isPicture;
    public boolean isZip;
    public boolean isDocumentFile;
    public boolean isText;
    public boolean isSecure;

    /**
     * An empty or null selection leaves every default as it is: zero items, all can flags true and
     * all has flags false.
     */
    public int itemCount = 0;
    public boolean isFileOnly = true;
    /**
     * Stays true only while every entry is a folder and the path is not a storage root; any file,
     * or any folder at a storage root, clears it.
     */
    public boolean rootOnly = true;
    public boolean canCopy = true;
    public boolean canMove = true;
    public boolean canDelete = true;
    public boolean canRename = true;
    public boolean canShare = true;
    public boolean canCompress = true;

    public boolean hasFiles = false;
    public boolean hasFolders = false;
    public boolean hasRootFolders = false;
    public boolean hasPictures = false;
    public boolean hasArchives = false;
    public boolean hasVideos = false;
    public boolean hasAudios = false;
    public boolean hasDocuments = false;
    public boolean hasApps = false;
    public boolean hasSystemApp = false;
    public boolean isSticky = false;
    public boolean hasUnknown = false;
    public boolean includesPcsRoot = false;

    public String path;
    public List<FsEntry> files;

    /**
     * Each path-kind flag below is set by comparing this value with one fixed code, so most of
     * them are mutually exclusive.
     */
    public int pathType = 0;

    /**
     * A null files list is accepted and treated as an empty selection.
     */
    public FileSelectionInfo(String path, List<FsEntry> files) {
        this.path = path;
        this.files = files;

        analyze();
    }

    private void analyze() {
        // Path checks use parentDir, which switches to the archive file path for paths inside an
        // archive. isHome and isLink still use the raw path.
        String parentDir = path;
        isArchived = FileUtils.isInArchive(path);
        if (isArchived) {
            parentDir = FileUtils.getArchiveFilePath(path);
        }

        // Map the external storage scheme to /sdcard.
        if ("externalstorage://".equalsIgnoreCase(parentDir)) {
            parentDir = "/sdcard";
        }

        pathType = FileUtils.getPathType(parentDir);
        isRoot = (pathType == 0);
        isLocal = (pathType == 3);
        // Needs both the root path type and an exact match with the configured home path.
        isHome = isRoot && TextUtils.equals(path, StorageConfig.getHomePath());
        isSmb = (pathType == 23);
        isFtp = (pathType == 12);
        isSftp = (pathType == 14);
        isWebdav = (pathType == 16);
        isNetwork = (pathType == 24);
        isBox = (pathType == 17);
        isDropbox = (pathType == 26);
        isGoogleDrive = (pathType == 28);
        // Two different path codes both count as LAN.
        isLan = (pathType == 25 || pathType == 13);
        isCloud = (pathType == 18);
        // The cloud sub-flags can only be true when the path type is cloud.
        isCloudFolder = (isCloud && FileUtils.isCloudFolderPath(parentDir));
        isCloudStrict = (isCloud && FileUtils.isCloudStrictPath(parentDir));
        isCloudMedia = (isCloud && FileUtils.isCloudMediaPath(parentDir));
        isCloudShare = (isCloud && FileUtils.isCloudSharePath(parentDir));
        // Trusted if the type code matches or either trusted-path check on parentDir passes.
        isTrusted = (pathType == 31 || FileUtils.isTrustedPath(parentDir) || FileUtils.isTrustedSubPath(parentDir));
        isSearch = (pathType == 27);
        isImageFolder = (isNetwork && FileUtils.isImageFolderPath(parentDir));
        isVideoFolder = (isNetwork && FileUtils.isVideoFolderPath(parentDir));
        isPlugin = (pathType == 33);

        isHidden = FileUtils.isHiddenPath(parentDir);
        isLink = FileUtils.isLinkPath(path);

        // Local, SMB, plugin and cloud paths are excluded before the external-storage path check
        // runs.
        isExternalStorage = (!isLocal && !isSmb && !isPlugin && !isCloud)
                && FileUtils.isExternalStoragePath(parentDir);

        // A storage root must also be external storage or a local path.
        isStorageRoot = (((isExternalStorage || isLocal) && FileUtils.isStorageRootPath(parentDir)));
        isDocument = FileUtils.isDocumentPath(parentDir);

        isMediaFile = FileUtils.isMediaPath(parentDir);
        isTrash = FileUtils.isTrashPath(parentDir);
        // Trash paths are excluded even when they also count as special.
        isSpecial = (FileUtils.isSpecialPath(parentDir) && !FileUtils.isTrashPath(parentDir));
        isAudio = FileUtils.isAudioPath(parentDir);
        isVideo = FileUtils.isVideoPath(parentDir);
        isPicture = FileUtils.isPicturePath(parentDir);
        isZip = FileUtils.isZipPath(parentDir);
        isDocumentFile = FileUtils.isDocumentFilePath(parentDir);

        // Document files never count as text, even if the text-path check would match.
        isText = (!isDocumentFile && FileUtils.isTextPath(parentDir));
        isSecure = FileUtils.isSecurePath(parentDir);

        if (files == null) {
            itemCount = 0;
        } else {
            itemCount = files.size();
        }

        // Folders are compared with this shared PCS root instance using equals to set
        // includesPcsRoot.
        PcsRootFolder pcsRoot = PcsRootFolder.getInstance();

        if (files != null) {
            for (FsEntry file : files) {
                // Any folder clears isFileOnly and all six can flags. At a storage root it counts
                // as a root folder and clears rootOnly; otherwise it sets hasFolders and leaves
                // rootOnly alone.
                if (file.getType().isDirectory()) {
                    if (isStorageRoot) {
                        hasRootFolders = true;
                        rootOnly = false;
                    } else {
                        hasFolders = true;
                    }

                    isFileOnly = false;
                    canCopy = false;
                    canMove = false;
                    canDelete = false;
                    canRename = false;
                    canShare = false;
                    canCompress = false;

                    // This is overwritten for each folder, so it reflects the last folder in the
                    // list.
                    isSticky = (Boolean.TRUE == file.getExtra("folder_sticky"));
                    if (file.equals(pcsRoot)) {
                        includesPcsRoot = true;
                    }
                    // Folders skip the file checks below, so they never set hasFiles or any
                    // file-type flag.
                    continue;
                }
                hasFiles = true;
                rootOnly = false;

                // A system app is one flagged FLAG_SYSTEM without FLAG_UPDATED_SYSTEM_APP. Once
                // one is found, the check is skipped for later entries.
                if (!hasSystemApp && file instanceof ApkFileItem) {
                    final ApplicationInfo appInfo = ((ApkFileItem) file).getAppInfo();
                    if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                            && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        hasSystemApp = true;
                    }
                }

                // Each file type clears its own set of actions, and the result is the intersection
                // over all entries. Two images leave only canCopy true. An image plus an audio
                // file leaves none true, because audio clears canCopy and image clears the rest.
                // Unknown types clear all six flags.
                final int type = FileTypeUtils.getFileType(file);
                if (FileTypeUtils.isImage(type)) {
                    hasPictures = true;
                    canMove = false;
                    canDelete = false;
                    canRename = false;
                    canShare = false;
                    canCompress = false;
                } else if (FileTypeUtils.isAudio(type)) {
                    hasAudios = true;
                    canCopy = false;
                    canMove = false;
                    canDelete = false;
                    canShare = false;
                    canCompress = false;
                } else if (FileTypeUtils.isVideo(type)) {
                    hasVideos = true;
                    canCopy = false;
                    canMove = false;
                    canShare = false;
                    canRename = false;
                    canCompress = false;
                } else if (FileTypeUtils.isDocument(type)) {
                    hasDocuments = true;
                    canCopy = false;
                    canMove = false;
                    canDelete = false;
                    canRename = false;
                    canCompress = false;
                } else if (FileTypeUtils.isArchive(type)) {
                    hasArchives = true;
                    canCopy = false;
                    canShare = false;
                    canDelete = false;
                    canRename = false;
                    canCompress = false;
                } else if (FileTypeUtils.isApk(type)) {
                    hasApps = true;
                    canCopy = false;
                    canShare = false;
                    canDelete = false;
                    canRename = false;
                    canMove = false;
                } else {
                    hasUnknown = true;
                    canCopy = false;
                    canMove = false;
                    canDelete = false;
                    canRename = false;
                    canShare = false;
                    canCompress = false;
                }
            }
        }
    }
}
