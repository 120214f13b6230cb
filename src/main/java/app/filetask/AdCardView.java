package app.filetask;

import android.content.Context;

/**
 * Stand-in for the ad renderer's card view of an ad (the ad SDK is not rebuilt): like the small
 * view, it keeps the ad and shows nothing.
 */
public class AdCardView extends AdSmallView {
   public AdCardView(Context context) {
      super(context);
   }
}
