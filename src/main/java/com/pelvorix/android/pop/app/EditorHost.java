package com.pelvorix.android.pop.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;

import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.FileUtils;

import app.filetask.AppConfig;
import app.filetask.EditorFacade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The app's side of the text editor: the editor reads and writes local files through it, and its
 * events go to the app's statistics. The application configures the editor with it at start.
 */
public class EditorHost implements EditorFacade.EditorIODelegate, EditorFacade.EventReporter {
    private final Context context;

    private EditorHost(Context context) {
        this.context = context;
    }

    public static void configure(Context context) {
        EditorHost host = new EditorHost(context);
        EditorFacade.configure(new EditorFacade.Params().setContext(context)
                .setIsSupportPremium(AppConfig.getInstance().isPremiumEnabled())
                .setIsPremium(AppConfig.getInstance().isPremium())
                .setIODelegate(host).setEventReporter(host));
    }

    /**
     * title is the new name of the file at path: free in the same folder, which must be writable.
     */
    @Override
    public boolean canRename(String path, String title) {
        File parent = new File(path).getParentFile();
        return parent != null && parent.canWrite() && !new File(parent, title).exists();
    }

    @Override
    public OutputStream openStream(Activity activity, String path) {
        try {
            return new FileOutputStream(path);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getBaseDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The local path of a file: URI, else null.
     */
    @Override
    public String getPathFromUri(Uri uri) {
        return "file".equals(uri.getScheme()) ? uri.getPath() : null;
    }

    @Override
    public boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only local files can be written; a path inside an archive or on a server is read-only.
     */
    @Override
    public boolean isReadOnly(String path) {
        return !FileUtils.isLocalFile(path) || FileUtils.isInArchive(path);
    }

    @Override
    public boolean isWritable(String path) {
        File file = new File(path);
        return !isReadOnly(path) && (file.exists() ? file.canWrite() : file.getParentFile() != null && file.getParentFile().canWrite());
    }

    /**
     * The files of a folder with one of the comma-separated extensions (all files for none).
     */
    @Override
    public String[] listFiles(String pathOrUri, String exts) {
        String path = pathOrUri.startsWith("file://") ? Uri.parse(pathOrUri).getPath() : pathOrUri;
        File[] files = new File(path).listFiles();
        List<String> names = new ArrayList<String>();
        if (files != null) {
            for (File file : files) {
                String ext = FileUtils.getFileSuffix(file.getName());
                if (file.isFile() && (exts == null || exts.isEmpty()
                        || (ext != null && ("," + exts.toLowerCase(Locale.US) + ",").contains("," + ext + ",")))) {
                    names.add(file.getAbsolutePath());
                }
            }
        }
        return names.toArray(new String[names.size()]);
    }

    @Override
    public void flush() {
        StatisticsManager.reportStatistics();
    }

    @Override
    public void reportCode(int code) {
        StatisticsManager.getInstance().reportEvent("je_code", String.valueOf(code));
    }

    @Override
    public void reportEvent(String key, JSONObject data) {
        StatisticsManager.getInstance().reportEvent(key, data);
    }

    @Override
    public void setPremium(boolean premium) {
        StatisticsManager.getInstance().reportEvent("je_premium", String.valueOf(premium));
    }
}
