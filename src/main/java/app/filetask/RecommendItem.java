package app.filetask;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * One offer of the side list's storage row. An action item opens a screen of the app (the cloud's
 * sign-in for "action_recomm_pcs"); any other is a file that its DownloadDialog fetches. Once
 * opened it is marked shown, and the StorageMonitor offers it no more.
 */
public class RecommendItem extends DownloadInfo {
   private final String id;
   private final boolean actionItem;

   public RecommendItem(String id, String title, String message, String url, boolean actionItem) {
      super(title, message, url);
      this.id = id;
      this.actionItem = actionItem;
   }

   public String getId() {
      return this.id;
   }

   public boolean isActionItem() {
      return this.actionItem;
   }

   public void markShown(Context context) {
      PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("recommend_shown:" + this.id, true).apply();
   }

   static boolean isShown(Context context, String id) {
      return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("recommend_shown:" + id, false);
   }
}
