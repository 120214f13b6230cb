package com.pelvorix.android.pop.view.utils;

import android.content.Context;

import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.view.FeaturedGridViewWrapper;

/**
 * The view mode a path opens in (0-2 icons, 3-5 list, 6-8 details, each in three sizes): pictures
 * and videos as big icons, everything else as the middle list, until the view menu chooses another
 * for that path. The menu's sort order (GridAdapter's positions, by name ascending at first) is
 * kept for a path the same way.
 */
public class ViewTypeResolver {
   public static final int LIST = 4;

   public static int getViewType(Context context, String path) {
      int chosen = context.getSharedPreferences("view_types", Context.MODE_PRIVATE).getInt("view:" + FileUtils.normalizePath(path), -1);
      if(chosen >= 0) {
         return chosen;
      }
      if(FileUtils.isImagePath(path) || FileUtils.isGalleryPath(path) || FileUtils.isVideoPath(path)) {
         return FeaturedGridViewWrapper.TYPE_GRID_BIG;
      }
      return LIST;
   }

   public static int getSortType(Context context, String path) {
      return context.getSharedPreferences("view_types", Context.MODE_PRIVATE).getInt("sort:" + FileUtils.normalizePath(path), 0);
   }

   // Keeps the view mode ("view") or sort order ("sort") chosen for the path, with or without its trailing "/".
   public static void save(Context context, String kind, String path, int value) {
      context.getSharedPreferences("view_types", Context.MODE_PRIVATE).edit().putInt(kind + ":" + FileUtils.normalizePath(path), value).apply();
   }
}
