package com.pelvorix.android.pop.app;

import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.pelvorix.android.pop.FexApplication;

import java.io.File;

/**
 * Hands the app's files to other apps as content:// URIs (file:// URIs are refused from Android
 * 7 on).
 */
public class FileContentProvider extends FileProvider {
   public static Uri getUriForFile(File file) {
      FexApplication app = FexApplication.getInstance();
      return getUriForFile(app, app.getPackageName() + ".files", file);
   }
}
