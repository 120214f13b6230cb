package app.filetask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.HttpDownloader;

import java.io.File;

/**
 * One file offered in a DownloadDialog: its title, message and icon, and the download of its URL
 * into the download folder. The download reports to the dialog's handler: 1 progress (arg1 bytes
 * done, arg2 total), 2 done, 3 failed.
 */
public class DownloadInfo implements HttpDownloader.DownloadListener {
   protected String title;
   protected String message;
   protected String url;
   private Handler handler;
   private HttpDownloader downloader;

   public DownloadInfo(String title, String message, String url) {
      this.title = title;
      this.message = message;
      this.url = url;
   }

   public Bitmap getIcon(Context context) {
      return null;
   }

   public String getTitle() {
      return this.title;
   }

   public String getMessage() {
      return this.message;
   }

   public boolean isCheckboxHidden() {
      return true;
   }

   // The dialog was closed with its box ticked.
   public void onDismissed(Context context) {
   }

   public void onCancel() {
      if(this.downloader != null) {
         this.downloader.cancel();
         this.downloader = null;
      }
   }

   // The file lands in the download folder under the URL's last segment.
   public File getTarget() {
      return new File(AppSettings.getInstance().getDownloadPath(), FileUtils.getFileName(this.url));
   }

   public void download(Context context, Handler handler) {
      this.handler = handler;
      File target = this.getTarget();
      target.getParentFile().mkdirs();
      this.downloader = new HttpDownloader(this.url);
      this.downloader.setPath(target.getPath());
      this.downloader.setListener(this);
      this.downloader.start();
   }

   @Override
   public void downloadStarted(Object token) {
   }

   @Override
   public void downloadCompleted(Object token) {
      this.downloader = null;
      this.handler.sendEmptyMessage(2);
   }

   @Override
   public void downloadError(Object token, Throwable error) {
      if(this.downloader != null) {
         this.handler.sendEmptyMessage(3);
      }
   }

   @Override
   public void downloadProgress(Object token, long total, long current) {
      this.handler.obtainMessage(1, (int)current, (int)total).sendToTarget();
   }
}
