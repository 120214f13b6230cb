package com.pelvorix.android.pop.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pelvorix.android.pop.FexApplication;

/**
 * Starts other apps, their store pages and web pages, and looks up packages.
 */
public class IntentLauncher {
   public static boolean isInstalled(String packageName) {
      try {
         FexApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
         return true;
      } catch (PackageManager.NameNotFoundException e) {
         return false;
      }
   }

   public static void openUrl(Context context, String url) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      if(!(context instanceof Activity)) {
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      context.startActivity(intent);
   }

   public static void openMarket(Context context, String value, String type) {
      openMarket(context, value, type, null, null, !(context instanceof Activity), false);
   }

   /**
    * Opens the store on a package ("pname") or on a search for value (any other type). The
    * referrer and source are passed on in the store link. Without a store app, webFallback opens
    * the store's web page; otherwise ActivityNotFoundException reaches the caller.
    */
   public static void openMarket(Context context, String value, String type, String referrer, String source, boolean newTask, boolean webFallback) {
      String query = "pname".equals(type) ? "details?id=" + value : "search?q=" + Uri.encode(value);
      if(referrer != null) {
         query += "&referrer=" + referrer;
      }
      if(source != null) {
         query += "&source=" + source;
      }

      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query));
      if(newTask) {
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      try {
         context.startActivity(intent);
      } catch (ActivityNotFoundException e) {
         if(!webFallback) {
            throw e;
         }
         context.startActivity(intent.setData(Uri.parse("https://play.google.com/store/apps/" + query)));
      }
   }

   /**
    * Starts the installed app of the package, or opens its store page.
    */
   public static void launch(Activity activity, String packageName, String type) {
      Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
      if(intent == null) {
         openMarket(activity, packageName, type);
      } else {
         activity.startActivity(intent);
      }
   }

   public static CharSequence getAppLabel(PackageManager pm, ApplicationInfo info) {
      return info.loadLabel(pm);
   }

   /**
    * The package an APK file holds, with its label and icon readable, or null when the file is no
    * APK.
    */
   public static PackageInfo getArchiveInfo(PackageManager pm, String path) {
      PackageInfo info = pm.getPackageArchiveInfo(path, 0);
      if(info != null && info.applicationInfo != null) {
         info.applicationInfo.sourceDir = path;
         info.applicationInfo.publicSourceDir = path;
      }
      return info;
   }
}
