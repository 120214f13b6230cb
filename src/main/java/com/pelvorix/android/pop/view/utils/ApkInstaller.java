package com.pelvorix.android.pop.view.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelvorix.android.pop.app.FileContentProvider;

import app.filetask.ApkFileItem;

import com.pelvorix.android.statistics.StatisticsManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Hands package files to the system installer and installed packages to its uninstaller.
 */
public class ApkInstaller {

   public static void installApk(Context context, String path) {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(FileContentProvider.getUriForFile(new File(path)), "application/vnd.android.package-archive");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      context.startActivity(intent);
   }

   // One installer screen a file, in the list's order; names are the apps' labels (may be null).
   public static void installApks(Context context, List<String> paths, List<String> names) {
      for (String path : paths) {
         installApk(context, path);
      }
   }

   public static void uninstallApps(Context context, List<String> packageNames, List<String> names) {
      for (String packageName : packageNames) {
         Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(intent);
      }
   }

   // An installed app's package file, installed again under the app's name.
   public static void installApkFile(Context context, String path, ApkFileItem item) {
      installApks(context, Collections.singletonList(path), Collections.singletonList(item.getName()));
   }

   // Reports what was done with a package file (install, gomarket) under "apk_action".
   public static void reportApkAction(String type, String packageName, String action, boolean success, long size, String versionName) {
      JSONObject data = new JSONObject();
      try {
         data.put("type", type);
         data.put("pkg", packageName);
         data.put("act", action);
         data.put("ok", success);
         data.put("size", size);
         data.put("ver", versionName);
      } catch (JSONException ignore) {
      }
      StatisticsManager.getInstance().reportEvent("apk_action", data);
   }
}
