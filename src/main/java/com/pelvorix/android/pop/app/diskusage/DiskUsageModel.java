package com.pelvorix.android.pop.app.diskusage;

import android.content.Context;

import com.pelvorix.android.pop.R;
import com.pelvorix.fs.util.SizeFormatter;

import java.io.File;

/**
 * The space that each of some folders takes, read like a cursor: move to a row, then read its
 * values. The rate is the row's share of all the rows' space, from 0 to 1.
 */
public class DiskUsageModel {
   public static final String KEY_ICON = "icon";
   public static final String KEY_RATE = "rate";
   public static final String KEY_TITLE = "title";
   public static final String KEY_SUBTITLE = "subtitle";
   public static final String KEY_DETAIL = "detail";
   public static final String KEY_EXTRA = "extra";

   private final Context context;
   private final File[] files;
   private final long[] sizes;
   private long total;
   private int position;

   // Measures the folders (and files) given, so build it off the UI thread.
   public DiskUsageModel(Context context, File[] files) {
      this.context = context;
      this.files = files;
      this.sizes = new long[files.length];
      for(int i = 0; i < files.length; i++) {
         this.sizes[i] = sizeOf(files[i]);
         this.total += this.sizes[i];
      }
   }

   private static long sizeOf(File file) {
      File[] children = file.listFiles();
      if(children == null) {
         return file.length();
      }
      long size = 0;
      for(File child : children) {
         size += sizeOf(child);
      }
      return size;
   }

   public File[] getFiles() {
      return this.files;
   }

   public int getCount() {
      return this.files.length;
   }

   public Object getItem(int position) {
      return this.files[position];
   }

   public void moveToPosition(int position) {
      this.position = position;
   }

   public Object getValue(String key) {
      File file = this.files[this.position];
      float rate = this.total == 0 ? 0f : (float) this.sizes[this.position] / this.total;
      if(KEY_ICON.equals(key)) {
         return this.context.getResources().getDrawable(file.isDirectory() ? R.drawable.disk_usage_folder : R.drawable.disk_usage_file);
      } else if(KEY_RATE.equals(key)) {
         return rate;
      } else if(KEY_TITLE.equals(key)) {
         return file.getName();
      } else if(KEY_SUBTITLE.equals(key)) {
         return SizeFormatter.formatSize(this.sizes[this.position]);
      } else if(KEY_DETAIL.equals(key)) {
         return file.getParent();
      } else if(KEY_EXTRA.equals(key)) {
         return Math.round(rate * 100) + "%";
      }
      return null;
   }
}
