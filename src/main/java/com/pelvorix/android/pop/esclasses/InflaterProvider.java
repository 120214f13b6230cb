package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * The layout inflater the app's views and dialogs inflate with.
 */
public class InflaterProvider {
   public static LayoutInflater from(Context context) {
      return LayoutInflater.from(context);
   }

   public static LayoutInflater getInflater(Context context) {
      return from(context);
   }
}
