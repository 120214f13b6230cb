package com.pelvorix.android.pop.view;

/**
 * Keys of the root paths that the settings keep (AppSettings.getPath); each key is the root's own
 * path until another one is saved under it.
 */
public class PathKeys {

   /** The vendor cloud disk's root. */
   public static final String PCS_ROOT = "pcs://";
}
