package com.pelvorix.android.pop.esclasses;

/**
 * Layout switches of the app's views.
 */
public class EsLayoutConfig {
   // Width-capped layouts keep their maximum width.
   public static boolean isMaxSizeDisabled() {
      return false;
   }
}
