package com.pelvorix.android.pop.esclasses;

/**
 * Which layout family the app runs with; this build ships the phone layout.
 */
public class LayoutMode {
   public static boolean useTabletLayout = false;
}
