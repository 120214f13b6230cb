package app.filetask;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad renderer's small view of an ad (the ad SDK is not rebuilt): it keeps the ad
 * and shows nothing.
 */
public class AdSmallView extends FrameLayout {
   private AdItem item;

   public AdSmallView(Context context) {
      super(context);
   }

   public void setData(AdItem item) {
      this.item = item;
   }
}
