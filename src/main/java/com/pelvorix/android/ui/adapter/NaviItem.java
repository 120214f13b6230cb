package com.pelvorix.android.ui.adapter;

import android.view.View;

/**
 * One entry of the navigation drawer: a path it opens, or an action it runs (settings, themes...).
 */
public class NaviItem {
   public final String title;
   public final View.OnClickListener clickListener;
   private final String path;

   public NaviItem(String title, String path, View.OnClickListener clickListener) {
      this.title = title;
      this.path = path;
      this.clickListener = clickListener;
   }

   public String getPath() {
      return this.path;
   }
}
