package com.pelvorix.fs.impl.media;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.utils.IntentLauncher;
import com.pelvorix.android.ui.topclassify.ClassifyEntry;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.Filter;

import app.filetask.AppFolder;
import app.filetask.FileIndex;
import app.filetask.FolderLister;
import app.filetask.LocalFileObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class MediaClassifier {

    private Map<AppFolder, List<String>> getAssociatedPaths() {
        Map<AppFolder, List<String>> appfolders;
        // The app-folder lookup runs under this object's lock; a failure is printed and the map
        // built so far is returned.
        synchronized (this) {
            appfolders = new HashMap();
            LocalFileObject localFileObject = new LocalFileObject();
            localFileObject.setPath("appfolder://");
            FolderLister folderLister = new FolderLister();

            try {
                List<FsEntry> folders = folderLister.list(localFileObject, new Filter.AcceptAll(), null);
                if ( folders != null ) {
                    for (FsEntry fsEntry : folders) {
                        if ( fsEntry instanceof AppFolder ) {
                            AppFolder appFolder = (AppFolder)fsEntry;

                            AppLog.e( "getAssociatedPaths", "appname: " + appFolder.appInfo.packageName);

                            List<String> paths = new ArrayList();
                            for ( LocalFileObject folderEntry : appFolder.folders) {
                                AppLog.e("getAssociatedPaths", "----> " + folderEntry.getPath());

                                paths.add(folderEntry.getPath());
                            }
                            // The raw folder paths pass through FileIndex.of before being stored
                            // as this app's match patterns.
                            paths = FileIndex.of(paths);
                            appfolders.put(appFolder, paths);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return appfolders;
    }

    public List<FsEntry> classifyChildren(FsEntry directory,Filter filter, TypedMap params) {
        List<FsEntry> result = new ArrayList<FsEntry>();

        // Null or non-classify directories are listed normally.
        if ( directory == null || !(directory instanceof ClassifyEntry)) {
            return listChildren( directory, filter, params );
        }

        ClassifyEntry classifyEntry = (ClassifyEntry) directory;
        // getTotal serves as the entry kind here: 20 marks an app group built below, and 2 forces
        // grouping regardless of the page title.
        int type = classifyEntry.getTotal();
        String subDir = FexApplication.getInstance().getString( classifyEntry.getPage());

        if ( type == 20 && classifyEntry.getPages() != null ) {
            for (FsEntry fsEntry : classifyEntry.getPages()) {
                if (fsEntry.isDirectory()) {
                    result.add(fsEntry);
                }
            }

            return result;
        }

        // Other kinds are grouped only when the page title resolved from getPage is non-empty and
        // appears in the display path; otherwise the plain listing is returned.
        if ( type != 2 && (
                "".equals(subDir) ||
                !directory.getDisplayPath().contains(subDir) ) ) {
            return listChildren( directory, filter, params );
        }

        // 列出所有子目录, 拆分一下
        List<FsEntry> items = listChildren( directory, filter, params );

        Map<AppFolder, List<String>> assoPaths = getAssociatedPaths();

        // Iteration follows HashMap key order, so the order of the app groups is not fixed.
        Iterator i = assoPaths.keySet().iterator();
        while ( i.hasNext() ) {
            AppFolder appFolder = (AppFolder) i.next();

            List<FsEntry> pages = new LinkedList();

            String label = null;
            // An item is added once for each of the app's paths it matches, and label keeps the
            // first matching path.
            for (String p : assoPaths.get(appFolder) ) {
                for (FsEntry fsEntry : items) {
                    if ( FileUtils.pathMatches(p, fsEntry.getPath()) ) {
                        pages.add(fsEntry);
                        if ( label == null ) {
                            label = p;
                        }
                    }
                }
            }

            // Apps with no matching child produce no entry, and children matching no app are left
            // out of the result; the group's name is the directory, a separator and the app's
            // label.
            if ( !pages.isEmpty() ) {
                ClassifyEntry ce = new ClassifyEntry(directory + File.separator +
                        IntentLauncher.getAppLabel( FexApplication.getInstance().getPackageManager(), appFolder.appInfo),
                        20 );
                ce.setPages(pages);
                ce.setLabel(label);
                result.add(ce);
            }
        }

        return result;
    }

    abstract public List<FsEntry> listChildren(FsEntry directory, Filter filter, TypedMap params);

}
