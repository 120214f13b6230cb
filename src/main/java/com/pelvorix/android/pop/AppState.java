package com.pelvorix.android.pop;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's own state (flags, counters, last values), in a preferences file of its own so its
 * keys never meet the settings screens' keys.
 */
public class AppState {
   private static AppState instance;
   private final SharedPreferences prefs;

   private AppState(Context context) {
      this.prefs = context.getSharedPreferences("app_settings2", Context.MODE_PRIVATE);
   }

   public static synchronized AppState getInstance() {
      if(instance == null) {
         instance = new AppState(FexApplication.getInstance());
      }
      return instance;
   }

   public boolean getBoolean(String key, boolean defValue) {
      return this.prefs.getBoolean(key, defValue);
   }

   public void putBoolean(String key, boolean value) {
      this.prefs.edit().putBoolean(key, value).apply();
   }

   public int getInt(String key, int defValue) {
      return this.prefs.getInt(key, defValue);
   }

   public void putInt(String key, int value) {
      this.prefs.edit().putInt(key, value).apply();
   }

   public Long getLong(String key, Long defValue) {
      return this.prefs.contains(key) ? this.prefs.getLong(key, 0L) : defValue;
   }

   public void putLong(String key, Long value) {
      this.prefs.edit().putLong(key, value).apply();
   }

   public String getString(String key, String defValue) {
      return this.prefs.getString(key, defValue);
   }

   public void putString(String key, String value) {
      this.prefs.edit().putString(key, value).apply();
   }

   // A copy of the saved set, or null when none was saved.
   public Set<String> getStringSet(String key) {
      Set<String> set = this.prefs.getStringSet(key, null);
      return set == null ? null : new HashSet<>(set);
   }

   // Saving null removes the set.
   public void putStringSet(String key, Set<String> value) {
      this.prefs.edit().putStringSet(key, value == null ? null : new HashSet<>(value)).apply();
   }

   private void increase(String key) {
      this.putInt(key, this.getInt(key, 0) + 1);
   }

   // ---- new-file notification

   public boolean isFileNotifyEnabled() {
      return this.getBoolean("new_file_notify_enabled", true);
   }

   public boolean isNewFileFloatEnabled() {
      return this.getBoolean("new_file_float_enabled", true);
   }

   public boolean isNewFileNotificationEnabled() {
      return this.getBoolean("new_file_notification_enabled", true);
   }

   public boolean isFileTypeDialogShown() {
      return this.getBoolean("file_type_dialog_shown", false);
   }

   // Whether the remote config already chose the file types to notify of.
   public boolean isFileTypeCmsConfigured() {
      return this.getBoolean("file_type_cms_configured", false);
   }

   public void setFloatViewShowing(boolean showing) {
      this.putBoolean("float_view_showing", showing);
   }

   public boolean isFloatTipClicked() {
      return this.getBoolean("float_tip_clicked", false);
   }

   public void setFloatTipClicked() {
      this.putBoolean("float_tip_clicked", true);
   }

   public int getFloatTipShowCount() {
      return this.getInt("float_tip_show_count", 0);
   }

   public void increaseFloatTipShowCount() {
      this.increase("float_tip_show_count");
   }

   public boolean isNotificationTipClicked() {
      return this.getBoolean("notification_tip_clicked", false);
   }

   public void setNotificationTipClicked() {
      this.putBoolean("notification_tip_clicked", true);
   }

   public int getNotificationTipShowCount() {
      return this.getInt("notification_tip_show_count", 0);
   }

   public void increaseNotificationTipShowCount() {
      this.increase("notification_tip_show_count");
   }

   // ---- last values

   public long getLastScanTime() {
      return this.getLong("last_scan_time", 0L);
   }

   public void updateLastScanTime() {
      this.putLong("last_scan_time", System.currentTimeMillis());
   }

   public void setLastAnalysisTime(long time) {
      this.putLong("last_analysis_time", time);
   }

   public String getLastPlaylistName() {
      return this.getString("last_playlist_name", null);
   }

   public String getLastPlayedPath() {
      return this.getString("last_played_path", null);
   }

   // The folder last chosen in the password dialog's remember-path option.
   public String getRememberPath() {
      return this.getString("remember_path", null);
   }

   public void setRememberPath(String path) {
      this.putString("remember_path", path);
   }

   public boolean hasTransferHistory() {
      return this.getBoolean("has_transfer_history", false);
   }

   public void setWhatsNewKey(String key) {
      this.putString("whats_new_key", key);
   }

   // The app version whose what's-new notes were last shown.
   public void setWhatsNewVersion(int version) {
      this.putInt("whats_new_version", version);
   }

   public int getWhatsNewVersion() {
      return this.getInt("whats_new_version", -1);
   }
}
