package com.pelvorix.android.pop.app;

import android.app.Activity;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.OperationProgressDialog;
import com.pelvorix.android.ui.pcs.SocialLoginDialog;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.FileObjectFactory;

import app.filetask.FileTask;
import app.filetask.OperationListener;

/**
 * The app's downloader: fetches a URL into a folder (the download folder when none is given) as a
 * FileTask, and asks for the cloud login token that an offline download needs.
 */
public class DownloaderActivity extends Activity {

   // A non-empty title is the saved file's name.
   public static FileTask startDownload(Activity activity, String url, String targetDir, String title) {
      FileTask task = new FileTask(FileObjectFactory.getInstance(activity), url,
            targetDir != null ? targetDir : AppSettings.getInstance().getDownloadPath());
      if(title != null && title.length() > 0) {
         task.putField("title", title);
      }
      task.setDescription(FileUtils.getFileName(url));
      task.restart();
      return task;
   }

   public static FileTask startDownload(Activity activity, String targetDir, String url, OperationListener listener) {
      FileTask task = new FileTask(FileObjectFactory.getInstance(activity), url, targetDir);
      task.addStatusListener(listener);
      task.setDescription(FileUtils.getFileName(url));
      task.restart();
      return task;
   }

   /**
    * As above, under fileName when given, with the task's progress dialog (interactive, title;
    * notify: with its notification); openAfterDownload offers the file when done.
    */
   public static FileTask startDownload(Activity activity, String targetDir, String url, OperationListener listener,
         boolean openAfterDownload, String fileName, boolean interactive, String title, boolean notify) {
      FileTask task = new FileTask(FileObjectFactory.getInstance(activity), url, targetDir);
      task.openAfterDownload = openAfterDownload;
      if(fileName != null) {
         task.putField("title", fileName);
      }
      task.addStatusListener(listener);
      task.setDescription(FileUtils.getFileName(url));
      new OperationProgressDialog(activity, title != null ? title : activity.getString(R.string.operation_download),
            task, notify, interactive).show();
      task.restart();
      return task;
   }

   public static void requestPcsToken(Activity activity, SocialLoginDialog.ResultCallback callback, String channel) {
      SocialLoginDialog dialog = new SocialLoginDialog(activity, false, channel);
      dialog.setCallback(callback);
      dialog.show();
   }
}
