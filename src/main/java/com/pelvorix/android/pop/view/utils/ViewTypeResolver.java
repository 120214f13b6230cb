package com.pelvorix.android.pop.view.utils;

import android.content.Context;

import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.view.FeaturedGridViewWrapper;

/**
 * The view mode a path opens in (0-2 icons, 3-5 list, 6-8 details, each in three sizes): pictures
 * and videos as big icons, everything else as the middle list.
 */
public class ViewTypeResolver {
   public static final int LIST = 4;

   public static int getViewType(Context context, String path) {
      if(FileUtils.isImagePath(path) || FileUtils.isGalleryPath(path) || FileUtils.isVideoPath(path)) {
         return FeaturedGridViewWrapper.TYPE_GRID_BIG;
      }
      return LIST;
   }
}
