/*
 * Collects the paths of one media kind, found from a list of starting paths, and sorts them by
 * file name. scan lists each directory and recurses into its subdirectories when recurse is set.
 * Files are kept when mediaType is 0 and isPlayableMedia accepts them, or when it is 1 and
 * FileTypeUtils.isImage does; other values keep nothing. canRun scans, sorts the results with a
 * Collator on lowercased file names, then refreshes PlaylistManager, and getResults exposes the
 * same list.
 */
package app.filetask;

import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 首先发现所有结果，再对结果排序。
 */
public class MediaFileCollectTask extends Task {

    /**
     * Filled in depth-first discovery order by scan, then reordered in place by canRun.
     */
    LinkedList<String> results = new LinkedList<String>();
    private FileObjectFactory factory;
    private int mediaType;
    private List<String> paths;
    private boolean recurse;
    Collator collator = Collator.getInstance();

    public MediaFileCollectTask(FileObjectFactory factory, int mediaType, List<String> paths, boolean recurse) {
        this.factory = factory;
        this.mediaType = mediaType;
        this.paths = paths;
        this.recurse = recurse;
    }

    private void scan(List<String> filePaths) {
        try {
            LinkedList<String> dirs = new LinkedList<String>();
            for (int i = 0; i < filePaths.size(); i++) {
                if (resumeAfterDecision()) {
                    return;
                }
                // One dirs list serves every starting path, so it is emptied first; each recursive
                // call makes its own list, so the recursion never clears the caller's.
                dirs.clear();
                if (factory.isDirectory(filePaths.get(i))) {
                    List<FsEntry> files = factory.listFiles(filePaths.get(i), true);
                    // A directory that cannot be listed is skipped rather than ending the scan.
                    if (files == null) {
                        continue;
                    }
                    for (FsEntry file: files) {
                        String fp = file.getPath();
                        if (file.getType().isDirectory()) {
                            String fn = FileUtils.getFileName(fp);
                            // Skips "." and ".." so the walk cannot loop back onto the same or the
                            // parent directory.
                            if (!fn.equals(".") && !fn.equals("..") && recurse) {
                                dirs.add(fp);
                            }
                        } else if (mediaType == 0) {
                            if (isPlayableMedia(fp)) {
                                results.add(fp);
                            }
                        } else if (mediaType == 1) {
                            if (FileTypeUtils.isImage(fp)) {
                                results.add(fp);
                            }
                        }
                    }
                } else if (mediaType == 0) {
                    if (isPlayableMedia(filePaths.get(i))) {
                        results.add(filePaths.get(i));
                    }
                } else if (mediaType == 1) {
                    if (FileTypeUtils.isImage(filePaths.get(i))) {
                        results.add(filePaths.get(i));
                    }
                }
                // Checked again before descending so that a cancel made while this entry was
                // processed stops the recursion.
                if (resumeAfterDecision()) {
                    return;
                }
                if (dirs.size() > 0) {
                    scan(dirs);
                }
            }
        } catch (Exception e) {
            // any error ends the scan
        }
    }

    /**
     * Accepts only audio paths that are music files or playlists; a path ending in ".m3u" is
     * rejected even when it counts as a playlist.
     */
    public static boolean isPlayableMedia(String filePath) {
        if (FileTypeUtils.isAudio(filePath)) {
            if (FileUtils.isMusicFile(filePath)
                    || (FileUtils.isPlaylistFile(filePath) && !filePath
                    .endsWith(".m3u"))) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean canRun() {

        scan(paths);
        // Collections.sort is stable, so names the collator treats as equal, including any
        // comparison that throws and yields 0, keep their scan order.
        Collections.sort(results, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareByName((String) o1, (String) o2);
            }

            private int compareByName(String f1, String f2) {
                try {
                    return collator.compare(FileUtils.getFileName(f1).toLowerCase(),
                            FileUtils.getFileName(f2).toLowerCase());
                } catch (Throwable e) {
                }
                return 0;
            }
        });
        // Refreshes playlists only after the results are complete and sorted.
        PlaylistManager.getInstance().refresh();

        return true;
    }

    public List<String> getResults() {
        return results;
    }
}
