package com.pelvorix.android.pop.app.log;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.FileTypeUtils;

import app.filetask.FileIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The choices of the new-file log: its file types (in the order of their names' array) and the
 * installed apps, and the saving of the types that new files are reported for.
 */
public class LogApkLoader {
    // The file types and their keys in the new-file settings (FileIndexer's).
    static final int[] TYPES = {FileTypeUtils.IMAGE, FileTypeUtils.AUDIO, FileTypeUtils.VIDEO, FileTypeUtils.DOCUMENT, FileTypeUtils.APK, FileTypeUtils.ARCHIVE};
    static final String[] KEYS = {"img", "music", "video", "doc", "apk", "zip"};

    // The file types, none checked.
    public static List<LogChooseFileTypeItem> getFileTypeItems(Context context) {
        String[] names = context.getResources().getStringArray(R.array.new_file_notify_types);
        List<LogChooseFileTypeItem> items = new ArrayList<LogChooseFileTypeItem>();
        for (int i = 0; i < TYPES.length; i++) {
            items.add(new LogChooseFileTypeItem(TYPES[i], KEYS[i], names[i]));
        }
        return items;
    }

    // The file types of an unfiltered log: all checked.
    public static List<LogChooseFileTypeItem> loadFileTypeItems(Context context) {
        List<LogChooseFileTypeItem> items = getFileTypeItems(context);
        for (LogChooseFileTypeItem item : items) {
            item.isChecked = true;
        }
        return items;
    }

    // The type whose name sums up a choice: the first checked one in the list's order.
    public static int getTypeIndex(int[] checkedIndices) {
        int index = checkedIndices[0];
        for (int i : checkedIndices) {
            index = Math.min(index, i);
        }
        return index;
    }

    // New files of these types are reported from now on.
    public static void saveFileTypes(Context context, HashMap<Integer, Integer> types) {
        Set<String> keys = new HashSet<String>();
        for (int i = 0; i < TYPES.length; i++) {
            if (types.containsKey(TYPES[i])) {
                keys.add(KEYS[i]);
            }
        }
        AppState.getInstance().putStringSet("new_file_notify_setting", keys);
        FileIndexer.getInstance().rebuild();
        FileIndexer.getInstance().setAutoUpdate(true);
    }

    // The apps the user can start, by label, all checked.
    public static List<LogChooseFileTypeItem> loadApps(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Set<String> seen = new HashSet<String>();
        ArrayList<LogChooseFileTypeItem> apps = new ArrayList<LogChooseFileTypeItem>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            ApplicationInfo app = info.activityInfo.applicationInfo;
            if (seen.add(app.packageName)) {
                LogChooseFileTypeItem item = new LogChooseFileTypeItem(0, app.packageName, String.valueOf(app.loadLabel(pm)));
                item.packageName = app.packageName;
                item.isChecked = true;
                apps.add(item);
            }
        }
        Collections.sort(apps, new Comparator<LogChooseFileTypeItem>() {
            @Override
            public int compare(LogChooseFileTypeItem a, LogChooseFileTypeItem b) {
                return a.name.compareToIgnoreCase(b.name);
            }
        });
        return apps;
    }
}
