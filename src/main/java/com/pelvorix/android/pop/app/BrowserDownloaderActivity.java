package com.pelvorix.android.pop.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.HttpDownloader;

import java.io.File;

/**
 * Takes a download that the browser hands over (a web link to view) and fetches it into the
 * download folder. The download setting can turn this handler off.
 */
public class BrowserDownloaderActivity extends Activity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Uri uri = this.getIntent().getData();
      String name = uri != null && uri.getLastPathSegment() != null ? new File(uri.getLastPathSegment()).getName() : null;
      if(name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")) {
         File folder = new File(AppSettings.getInstance().getDownloadPath());
         HttpDownloader downloader = new HttpDownloader(uri.toString());
         downloader.setPath(new File(folder, name).getPath());
         downloader.start();
         Toast.makeText(this, this.getString(R.string.browser_download_started, uri.getLastPathSegment()), Toast.LENGTH_SHORT).show();
      }
      this.finish();
   }
}
