package com.pelvorix.android.ui.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.pelvorix.android.pop.AppConstants;
import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.FileContentProvider;
import com.pelvorix.android.pop.app.unlock.LockPrefs;
import com.pelvorix.android.pop.app.unlock.UnlockManager;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.util.HttpDownloader;

import java.io.File;

/**
 * A theme of the theme list: the app's own look or an add-on theme package. An add-on is
 * downloaded as an APK from downloadUrl (the host named by the setting "theme.server" stands in
 * for the URL's own), installed by the system's installer, and may stay behind its ad-unlock lock.
 */
public class ThemeInfo {
   public String title;
   public String packageName;
   public int type;
   public String downloadUrl;
   public String lockKey;
   public int iconRes;
   public int version;

   private Context themeContext;
   private HttpDownloader downloader;
   private int progress = -1;

   // The theme's APK version follows the app's: an older theme package does not match.
   public void prepare(Context context) {
      this.version = AppConstants.getVersionCode();
   }

   public boolean isInstalled(Context context) {
      if(context.getPackageName().equals(this.packageName)) {
         return true;
      }
      try {
         context.getPackageManager().getPackageInfo(this.packageName, 0);
         return true;
      } catch (PackageManager.NameNotFoundException e) {
         return false;
      }
   }

   public boolean isUnlocked(Context context) {
      return this.lockKey == null || !LockPrefs.isLocked(this.lockKey, true);
   }

   // Offers the ad that unlocks the theme.
   public void requestUnlock(Context context, Handler handler) {
      UnlockManager.Builder builder = new UnlockManager.Builder().setContext(context).setLockId(this.lockKey)
            .setTrace(TraceRoute.create("ThemeAct", this.lockKey)).setSceneName("unlock_theme");
      UnlockManager.getInstance().createClickListener(builder).onClick(null);
   }

   // Loads the installed theme package, once.
   public void launch() {
      if(this.themeContext == null) {
         this.themeContext = this.createThemeContext(FexApplication.getInstance());
      }
   }

   // The theme package's context; the given one for the app's own theme or a missing package.
   public Context createThemeContext(Context context) {
      if(!context.getPackageName().equals(this.packageName)) {
         try {
            return context.createPackageContext(this.packageName, 0);
         } catch (PackageManager.NameNotFoundException e) {
         }
      }
      return context;
   }

   // An installed theme becomes the current one and the theme screen closes; another downloads.
   public void apply(Activity activity) {
      if(this.isInstalled(activity)) {
         ThemeManager.getInstance().setCurrentTheme(this.packageName);
         activity.setResult(Activity.RESULT_OK);
         activity.finish();
      } else {
         this.download(activity, null);
      }
   }

   public Drawable loadIcon(Context context, Handler handler) {
      return this.iconRes == 0 ? null : context.getResources().getDrawable(this.iconRes);
   }

   // The folder of the downloaded theme APKs, ending in a separator.
   public String getDirectory() {
      Context context = FexApplication.getInstance();
      File dir = context.getExternalFilesDir("themes");
      return (dir != null ? dir : new File(context.getFilesDir(), "themes")).getPath() + "/";
   }

   private File getApkFile() {
      return new File(this.getDirectory() + this.packageName + this.version + ".apk");
   }

   // The download URL, on the host that the setting "theme.server" names when it is set.
   String getDownloadUrl() {
      String server = System.getProperty("theme.server");
      if(server == null || this.downloadUrl == null || !this.downloadUrl.startsWith("http")) {
         return this.downloadUrl;
      }
      Uri uri = Uri.parse(this.downloadUrl);
      String query = uri.getEncodedQuery();
      return server.replaceAll("/+$", "") + uri.getEncodedPath() + (query != null ? "?" + query : "");
   }

   /**
    * Installs the downloaded APK, or downloads it; handler hears of the progress (message 13
    * with the theme list redraws the list).
    */
   public void download(final Context context, final Handler handler) {
      final File apk = this.getApkFile();
      if(apk.exists()) {
         this.install(context, apk);
         return;
      }
      if(this.downloader != null || this.getDownloadUrl() == null || !this.getDownloadUrl().startsWith("http")) {
         return;
      }
      this.progress = 0;
      this.downloader = new HttpDownloader(this.getDownloadUrl());
      this.downloader.setPath(apk.getPath());
      this.downloader.setListener(new HttpDownloader.DownloadListener() {
         public void downloadStarted(Object token) {
         }

         public void downloadCompleted(Object token) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
               public void run() {
                  finishDownload(handler);
                  install(context, apk);
               }
            });
         }

         public void downloadError(Object token, Throwable error) {
            finishDownload(handler);
         }

         public void downloadProgress(Object token, long total, long current) {
            progress = total > 0 ? (int) (current * 100 / total) : 0;
            refresh(handler);
         }
      });
      this.downloader.start();
      this.refresh(handler);
   }

   private void finishDownload(Handler handler) {
      this.downloader = null;
      this.progress = -1;
      this.refresh(handler);
   }

   private void refresh(Handler handler) {
      if(handler != null) {
         Message message = handler.obtainMessage(13, ThemeManager.getInstance().getThemes());
         handler.sendMessage(message);
      }
   }

   private void install(Context context, File apk) {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(FileContentProvider.getUriForFile(apk), "application/vnd.android.package-archive");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      context.startActivity(intent);
   }

   // The bar shows while the theme downloads.
   public void bindProgress(ProgressBar progressBar) {
      progressBar.setVisibility(this.progress >= 0 ? View.VISIBLE : View.GONE);
      progressBar.setProgress(Math.max(this.progress, 0));
   }

   public void bindButton(Button button) {
      button.setEnabled(this.downloader == null);
   }

   public String getFolderIconName() {
      return AppState.getInstance().getString("folder_icon_" + this.packageName, null);
   }

   public void setFolderIcon(Context context, String iconName, boolean apply) {
      AppState.getInstance().putString("folder_icon_" + this.packageName, iconName);
      if(apply) {
         ThemeManager.getInstance().setCurrentTheme(this.packageName);
      }
   }
}
