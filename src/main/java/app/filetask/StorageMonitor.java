package app.filetask;

import android.content.Context;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.FileUtils;

/**
 * What the side list offers for the storage: when the measured storage has 10% or less free, the
 * cloud's space ("action_recomm_pcs"), until that offer was opened once. The offer is made again
 * after setRefreshRequired.
 */
public class StorageMonitor {
   private static final int LOW_FREE_PERCENT = 10;
   private static StorageMonitor instance;
   private final Context context;
   private RecommendItem cloudOffer;
   private boolean refreshRequired = true;

   private StorageMonitor(Context context) {
      this.context = context.getApplicationContext();
   }

   public static synchronized StorageMonitor getInstance(Context context) {
      if (instance == null) {
         instance = new StorageMonitor(context);
      }
      return instance;
   }

   // A storage to measure is mounted.
   public boolean isReady() {
      return !FileUtils.getStoragePaths().isEmpty();
   }

   public void setRefreshRequired(boolean refreshRequired) {
      this.refreshRequired = refreshRequired;
   }

   // The offer for a storage with freePercent of its space free; null if none.
   public synchronized RecommendItem getRecommendation(int freePercent) {
      if (this.refreshRequired) {
         this.refreshRequired = false;
         this.cloudOffer = RecommendItem.isShown(this.context, "action_recomm_pcs") ? null
               : new RecommendItem("action_recomm_pcs", this.context.getString(R.string.recommend_cloud_title),
                     this.context.getString(R.string.recommend_cloud_message), null, true);
      }
      return freePercent <= LOW_FREE_PERCENT ? this.cloudOffer : null;
   }
}
