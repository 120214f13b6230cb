/*
 * Maps absolute file paths onto Storage Access Framework document URIs and creates, renames,
 * deletes and writes documents through the ContentResolver. resolveDocumentUri matches a path
 * against a cached list of mounted volumes, then against cached persisted tree grants. If no grant
 * covers the path, it asks the current Task to let the user pick a tree and persists read/write
 * permission on a fitting pick. Both caches are static lists filled lazily under the class lock in
 * resolveDocumentUri and loadStorageVolumes. The file operations build on resolveDocumentUri and
 * return null or false when it or the provider call fails.
 */
package com.pelvorix.fs.impl.local;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;

import com.pelvorix.android.pop.ActivityListener;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.util.TaskExecutor;

import app.filetask.DecisionListener;
import app.filetask.FileOperation;
import app.filetask.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for SAF (Storage Access Framework)
 */
public class SafFileHelper {
    /**
     * Describes either a storage volume or a granted tree, and volumeId is the text before the
     * first colon of a tree document id. For volumes, path is the absolute mount path and
     * displayName is set. For trees, path is the part after the colon, relative to the volume, and
     * treeUri is set.
     */
    public static class TreeEntry {
        public Uri treeUri;
        public String volumeId;
        public String path;
        public String displayName;
    }

    /**
     * Mounted volumes with a known id, filled by loadStorageVolumes. resolveDocumentUri adds to it
     * when a picked tree reveals the id of a storage root that was not listed.
     */
    public static ArrayList<TreeEntry> storageVolumes = new ArrayList<>();

    /**
     * Filled once from the persisted URI permissions while empty, then extended with every tree
     * the user picks in resolveDocumentUri.
     */
    private static ArrayList<TreeEntry> persistedTrees = new ArrayList<>();

    /**
     * Returns null when neither a listed volume nor FileUtils.getStorageRoot contains the path,
     * when no grant covers it and no usable pick is made, or when building the URI throws.
     */
    public static Uri resolveDocumentUri(String path) {
        synchronized (SafFileHelper.class) {
            path = FileUtils.normalizePath(path);
            // Dropping the trailing slash lets "/mnt/media/" equal the volume path "/mnt/media",
            // and keeps relativePath free of an empty last segment.
            if (path.endsWith("/"))
                path = path.substring(0, path.length() - 1);

            if (storageVolumes.size() == 0)
                loadStorageVolumes();

            TreeEntry volume = null;

            for (int i = 0; i < storageVolumes.size(); i++) {
                TreeEntry entry = storageVolumes.get(i);

                // Uses case-insensitive equality or a case-sensitive prefix plus "/". For the
                // volume "/mnt/media", this matches "/mnt/media/a" but not "/mnt/media2/a".
                if (path.equalsIgnoreCase(entry.path) || path.startsWith(entry.path + "/")) {
                    volume = entry;
                    break;
                }
            }

            ContentResolver cr = FexApplication.getInstance().getContentResolver();

            if (persistedTrees.size() == 0) {
                List<UriPermission> perms = cr.getPersistedUriPermissions();

                for (int i = 0; i < perms.size(); i++) {
                    try {
                        TreeEntry entry = new TreeEntry();
                        entry.treeUri = perms.get(i).getUri();
                        String docId = DocumentsContract.getTreeDocumentId(entry.treeUri);
                        int separatorIdx = docId.indexOf(':');

                        // An id such as "primary:DCIM/Camera" yields volumeId "primary" and path
                        // "DCIM/Camera". Ids with no colon, or a colon at index 0, are skipped
                        // because no volume id can be split off.
                        if (separatorIdx > 0) {
                            entry.volumeId = docId.substring(0, separatorIdx);
                            entry.path = docId.substring(separatorIdx + 1);
                            persistedTrees.add(entry);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            String externalPath = null;
            String relativePath = null;

            // With no listed volume, the storage root stands in. For root "/mnt/x" and path
            // "/mnt/x/a/b", relativePath is "a/b". When the path is the root itself, relativePath
            // stays null, meaning the mount point.
            if (volume == null) {
                externalPath = FileUtils.getStorageRoot(path);

                if (externalPath == null)
                    return null;

                if (path.length() > externalPath.length())
                    relativePath = path.substring(externalPath.length() + 1);
            } else {
                if (path.length() > volume.path.length())
                    relativePath = path.substring(volume.path.length() + 1);
            }

            if (relativePath != null && relativePath.length() == 0)
                relativePath = null;

            TreeEntry bestMatch;

            // bestMatch keeps a value only when a break outer fires; running off the end resets it
            // to null. A grant on the same volume matches if it is the volume root, or if
            // relativePath equals its path or lies below it. Paths with no listed volume skip the
            // search and always go to the picker loop.
            outer:
            {
                if (volume != null) {
                    for (int i = 0; i < persistedTrees.size(); i++) {
                        TreeEntry entry = persistedTrees.get(i);
                        boolean isMountPointEntry = entry.path == null || entry.path.length() == 0;
                        boolean isMountPointPath = relativePath == null;

                        if (entry.volumeId.equalsIgnoreCase(volume.volumeId)) {
                            bestMatch = entry;

                            if (isMountPointEntry)
                                break outer;
                            else if (!isMountPointPath && (relativePath.startsWith(entry.path + "/") || relativePath.equalsIgnoreCase(entry.path)))
                                break outer;
                        }
                    }
                }

                bestMatch = null;
            }

            boolean firstTry = true;

            // Each pass asks the running Task for a pick. The loop ends with no match when there
            // is no current task, no URI is returned, the mode is not 4, the id has no volume
            // part, the tree lies on another volume, or the tree does not cover relativePath.
            while (bestMatch == null) {
                try {
                    Task currentTask = Task.currentTask();

                    if (currentTask == null)
                        break;

                    // let the user pick a folder tree for the storage root
                    DecisionListener.PickDecision decision = currentTask.requestDecision(DecisionListener.PickDecision.class,
                            (volume == null ? externalPath : volume.path), (volume == null ? FileUtils.getFileName(externalPath) : volume.displayName), firstTry);

                    if (decision.uri == null || decision.mode != 4)
                        break;

                    TreeEntry entry = new TreeEntry();
                    entry.treeUri = decision.uri;
                    String docId = DocumentsContract.getTreeDocumentId(entry.treeUri);
                    int separatorIdx = docId.indexOf(':');

                    if (separatorIdx <= 0)
                        break;

                    entry.volumeId = docId.substring(0, separatorIdx);
                    entry.path = docId.substring(separatorIdx + 1);
                    // The picked tree is cached before the volume and coverage checks below, so a
                    // pick rejected by them still stays in persistedTrees.
                    persistedTrees.add(entry);

                    boolean isNewEntryMountPoint = entry.path == null || entry.path.length() == 0;
                    boolean isMountPointPath = relativePath == null;

                    if (volume != null && !entry.volumeId.equalsIgnoreCase(volume.volumeId))
                        break;

                    // The condition reduces to the tree not being a volume root. A root tree
                    // covers every path on its volume. Otherwise a mount-point path, or a path
                    // outside the tree, ends the loop.
                    if (!isNewEntryMountPoint && (!isMountPointPath || !isNewEntryMountPoint)) {
                        if (isMountPointPath)
                            break;
                        else if (!relativePath.startsWith(entry.path + "/") && !relativePath.equalsIgnoreCase(entry.path))
                            break;
                    }

                    // Taking a persistable grant keeps access after restarts and makes the tree
                    // appear in getPersistedUriPermissions on a later load.
                    cr.takePersistableUriPermission(entry.treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    decision.answered = false;
                    firstTry = false;

                    bestMatch = entry;
                } catch (Exception ignored) {
                    break;
                }
            }

            Uri uri = null;

            if (bestMatch != null) {
                try {
                    // The document id is the volume id, a colon and the volume-relative path,
                    // empty for the root. For tree "primary:DCIM" and relativePath "DCIM/a.jpg",
                    // the id is "primary:DCIM/a.jpg".
                    uri = DocumentsContract.buildDocumentUriUsingTree(bestMatch.treeUri, bestMatch.volumeId + ":" + (relativePath == null ? "" : relativePath));

                    // A path matched only through its storage root gets that root's volume id
                    // stored in AppSettings and in storageVolumes. Later calls then match the
                    // volume directly, and loadStorageVolumes can read the id back through
                    // getVolumeIdForPath when the volume has no uuid.
                    if (uri != null && volume == null) {
                        TreeEntry entry = new TreeEntry();
                        entry.path = externalPath;
                        entry.volumeId = bestMatch.volumeId;
                        entry.displayName = FileUtils.getFileName(externalPath);
                        AppSettings.getInstance().putVolumeId(externalPath, entry.volumeId);
                        storageVolumes.add(entry);
                    }
                } catch (Exception ignored) {
                    uri = null;
                }
            }

            return uri;
        }
    }

    /**
     * Resolves the parent folder's URI, then asks the provider to create a child named after the
     * path's last segment. A directory gets the directory MIME type; a file gets the type looked
     * up from its name.
     */
    static Uri createDocument(String path, boolean directory) {
        Uri parentUri = resolveDocumentUri(FileUtils.getParentPath(path));

        if (parentUri == null)
            return null;

        String name = FileUtils.getFileName(path);
        String mimeType = directory ? DocumentsContract.Document.MIME_TYPE_DIR : FileTypeUtils.getMimeType(name);

        if (!directory && (mimeType.equals("*/*") || hasKnownExtension(path)))
            mimeType = "application/octet-stream";

        try {
            return DocumentsContract.createDocument(FexApplication.getInstance().getContentResolver(), parentUri, mimeType, name);
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Rebuilds storageVolumes from the mounted volumes. The StorageVolume accessors are called
     * through reflection, and so is getVolumeList below API 24.
     */
    public static void loadStorageVolumes() {
        synchronized (SafFileHelper.class) {
            try {
                // Clearing first means an exception part way through leaves only the volumes added
                // before it.
                storageVolumes.clear();

                StorageManager sm = (StorageManager) FexApplication.getInstance().getSystemService(Context.STORAGE_SERVICE);

                if (sm == null)
                    return;

                Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
                Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                Method getPath = storageVolumeClazz.getMethod("getPath");
                Method getState = storageVolumeClazz.getMethod("getState");
                Method getUuid = storageVolumeClazz.getMethod("getUuid");
                Method isPrimary = storageVolumeClazz.getMethod("isPrimary");
                Method isEmulated = storageVolumeClazz.getMethod("isEmulated");
                Method getUserLabel = storageVolumeClazz.getMethod("getUserLabel");

                StorageVolume[] volumes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? sm.getStorageVolumes().toArray(new StorageVolume[0]) : (StorageVolume[]) getVolumeList.invoke(sm);

                for (StorageVolume volume : volumes) {
                    String state = (String) getState.invoke(volume);
                    boolean mounted = Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);

                    if (!mounted)
                        continue;

                    String path = (String) getPath.invoke(volume);
                    String volumeId = null;

                    // The primary emulated volume gets the id "primary" and others use their uuid.
                    // Without a uuid, the id saved earlier by resolveDocumentUri is used. Volumes
                    // still without an id are left out, so resolveDocumentUri falls back to
                    // getStorageRoot for them.
                    if ((Boolean) isPrimary.invoke(volume) && (Boolean) isEmulated.invoke(volume))
                        volumeId = "primary";
                    else
                        volumeId = (String) getUuid.invoke(volume);

                    if (volumeId == null)
                        volumeId = AppSettings.getInstance().getVolumeIdForPath(path);

                    if (volumeId == null)
                        continue;

                    String label = (String) getUserLabel.invoke(volume);
                    TreeEntry entry = new TreeEntry();
                    entry.path = path;
                    entry.volumeId = volumeId;
                    entry.displayName = label == null ? FileUtils.getFileName(entry.path) : label;
                    storageVolumes.add(entry);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Compares FileUtils.getExtension(path) exactly, including case, against the list. Returns
     * false when the path has no extension.
     */
    private static boolean hasKnownExtension(String path) {
        String[] extensions = new String[]{
                ".c", ".h", ".php", ".checksum", ".js", ".rss", ".ini", ".jsp", ".asp", ".properties",
                ".aspx", ".prop", ".conf", ".java", ".classpath", ".vb", ".project", ".vbs", ".ppx", ".xlsm", ".gz",
                ".xlsb", ".docx", ".pptx", ".docm", ".ppsm", ".xlsx", ".xla", ".ical", ".xlc", ".icalendar", ".xlm",
                ".esi", ".jar", ".mht", ".xqf", ".m4v", ".f4v", ".ts", ".flv", ".m2ts",
        };
        String ext = FileUtils.getExtension(path);

        if (ext != null) {
            for (String s : extensions) {
                if (s.equals(ext))
                    return true;
            }
        }

        return false;
    }

    /**
     * Below Lollipop, or when the path needs no SAF access, runs the runnable at once on the
     * calling thread. Otherwise, on a TaskExecutor thread, it starts a Task whose canRun resolves
     * the path's URI, which may prompt for a tree.
     */
    public static void runAfterAccessGranted(final Context context, final String path, final Runnable runnable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !FileUtils.needsSafAccess(path)) {
            runnable.run();
            return;
        }

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Task task = new Task() {
                    @Override
                    public boolean canRun() {
                        // resolveDocumentUri only offers the tree picker when Task.currentTask()
                        // returns a task.
                        return SafFileHelper.resolveDocumentUri(path) != null;
                    }
                };

                task.addListener(new ActivityListener(context));
                task.start(false);
                // Only result status 0 counts as access granted; on any other status the runnable
                // is never run.
                final boolean success = task.getResult().status == 0;

                if (success)
                    StringUtils.runOnMainThread(runnable);
            }
        });
    }

    /**
     * Only renames within the same parent folder, comparing parents case-insensitively. The
     * document is renamed to newPath's last segment, and false is returned when resolving or
     * renaming fails.
     */
    public static boolean renameDocument(String oldPath, String newPath) {
        Uri uri = resolveDocumentUri(oldPath);

        if (uri == null)
            return false;

        if (!FileUtils.getParentPath(oldPath).equalsIgnoreCase(FileUtils.getParentPath(newPath)))
            return false;

        Uri renamedUri = null;

        try {
            renamedUri = DocumentsContract.renameDocument(FexApplication.getInstance().getContentResolver(), uri, FileUtils.getFileName(newPath));
        } catch (Exception ignored) {
        }

        return renamedUri != null;
    }

    public static OutputStream openOutputStream(String path) {
        Uri uri = null;

        // Existence is checked through java.io.File: a missing file is created as a new document,
        // an existing one is resolved.
        if (!new File(path).exists()) {
            uri = createDocument(path, false);
        } else {
            uri = resolveDocumentUri(path);
        }

        if (uri == null)
            return null;

        // The provider may give the created document another extension. If the current task is a
        // FileOperation, its targetPath then takes the document's extension: requesting
        // "report.xyz" while the document URI ends in "report.txt" sets it to "report.txt".
        String targetExt = FileUtils.getExtension(path);
        String docExt = FileUtils.getExtension(uri.toString());
        Task task = Task.currentTask();

        if (targetExt != null && docExt != null && !docExt.equals(targetExt) && task instanceof FileOperation)
            ((FileOperation) task).targetPath = path.substring(0, path.length() - targetExt.length()) + docExt;

        ContentResolver cr = FexApplication.getInstance().getContentResolver();
        OutputStream stream = null;

        try {
            stream = cr.openOutputStream(uri);
        } catch (FileNotFoundException ignored) {
        }

        return stream;
    }

    public static boolean tryCreateDocument(String path, boolean directory) {
        Uri uri = createDocument(path, directory);
        return uri != null;
    }

    /**
     * Creates missing ancestors first, recursing while java.io.File reports the parent absent. It
     * fails as soon as any ancestor cannot be created.
     */
    public static boolean createDirectory(String path) {
        String parentPath = FileUtils.getParentPath(path);

        if (!new File(parentPath).exists() && !createDirectory(parentPath))
            return false;

        return tryCreateDocument(path, true);
    }

    /**
     * Resolves the existing document and deletes it through the provider. Returns false when
     * resolving fails or the call throws.
     */
    public static boolean deleteDocument(String path, boolean directory) {
        Uri uri = resolveDocumentUri(path);

        if (uri == null)
            return false;

        try {
            return DocumentsContract.deleteDocument(FexApplication.getInstance().getContentResolver(), uri);
        } catch (Exception ignored) {
        }

        return false;
    }
}
