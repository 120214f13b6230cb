package app.filetask;

import android.content.Context;

/**
 * Stand-in for the ad renderer's panel view of an ad (the ad SDK is not rebuilt): like the small
 * view, it keeps the ad and shows nothing.
 */
public class AdPanelView extends AdSmallView {
   public AdPanelView(Context context) {
      super(context);
   }
}
