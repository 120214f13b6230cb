package com.pelvorix.android.pop;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.pelvorix.fs.BaseFileEntry;
import com.pelvorix.fs.FileType;
import com.pelvorix.fs.FsEntry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's settings, in the default shared preferences that the settings screens write (so a
 * preference key there is the key read here): paths, display options, saved servers and their
 * tokens, bookmarks, hidden apps and the switches of the file tools.
 */
public class AppSettings {
   private static AppSettings instance;
   private final SharedPreferences prefs;
   private final Context app;

   private AppSettings(Context context) {
      this.app = context;
      this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
   }

   public static synchronized AppSettings getInstance() {
      // Made again when the application object changes (a new process, or each test's app).
      if(instance == null || instance.app != FexApplication.getInstance()) {
         instance = new AppSettings(FexApplication.getInstance());
      }
      return instance;
   }

   public boolean getBoolean(String key, boolean defValue) {
      return this.prefs.getBoolean(key, defValue);
   }

   public long getLong(String key, long defValue) {
      return this.prefs.getLong(key, defValue);
   }

   public void putLong(String key, long value) {
      this.prefs.edit().putLong(key, value).apply();
   }

   private void putBoolean(String key, boolean value) {
      this.prefs.edit().putBoolean(key, value).apply();
   }

   // ---- paths

   public String getHomePath(String defPath) {
      return this.prefs.getString("home_directory", defPath);
   }

   public String getDownloadPath() {
      return this.prefs.getString("download_directory", new File(StorageConfig.getDefaultPath(), Environment.DIRECTORY_DOWNLOADS).getPath());
   }

   public String getReceiveFolder() {
      return this.prefs.getString("receive_directory", this.getDownloadPath());
   }

   public void putVolumeId(String path, String volumeId) {
      this.prefs.edit().putString("volume_id:" + path, volumeId).apply();
   }

   public String getVolumeIdForPath(String path) {
      return this.prefs.getString("volume_id:" + path, null);
   }

   // ---- display

   public boolean isShowHiddenFiles() {
      return this.prefs.getBoolean("show_hidden_files", false);
   }

   // What the counts of new files take in: hidden files only while they are shown.
   public boolean getCountFilter() {
      return this.isShowHiddenFiles();
   }

   public boolean isShowMenuText() {
      return this.prefs.getBoolean("show_menu_text", true);
   }

   public boolean isToolbarShowName() {
      return this.prefs.getBoolean("toolbar_setting_show_name", true);
   }

   public boolean isGridDecorationEnabled() {
      return this.prefs.getBoolean("grid_decoration", false);
   }

   public boolean isIconSectionEnabled() {
      return this.prefs.getBoolean("menu_icon_section", true);
   }

   public boolean isIconSectionPinned() {
      return this.prefs.getBoolean("menu_icon_section_pinned", false);
   }

   public boolean isShowStorageUsage() {
      return this.prefs.getBoolean("show_storage_usage", true);
   }

   public boolean isHintEnabled() {
      return this.prefs.getBoolean("show_hint", true);
   }

   // 2 lists the media files of a folder along with the rest.
   public int getMediaMode() {
      return this.prefs.getInt("media_mode", 0);
   }

   public void setListStyle(int style) {
      this.prefs.edit().putInt("list_style", style).apply();
   }

   public int getTheme() {
      return this.prefs.getInt("theme", 0);
   }

   public boolean isAppPickerOptionEnabled() {
      return this.prefs.getBoolean("app_picker_show_system", false);
   }

   public void setAppPickerOptionEnabled(boolean enabled) {
      this.putBoolean("app_picker_show_system", enabled);
   }

   public boolean isAnalysisClicked() {
      return this.prefs.getBoolean("analysis_clicked", false);
   }

   public void setAnalysisClicked(boolean clicked) {
      this.putBoolean("analysis_clicked", clicked);
   }

   public boolean isTransferGuideShown() {
      return this.prefs.getBoolean("transfer_guide_shown", false);
   }

   public void setTransferGuideShown(boolean shown) {
      this.putBoolean("transfer_guide_shown", shown);
   }

   // ---- tools

   public boolean isPromptDisabled() {
      return this.prefs.getBoolean("task_prompt_disabled", false);
   }

   public boolean isNotifyAllowed() {
      return this.prefs.getBoolean("notify_allowed", true);
   }

   public boolean isRestrictedNotificationAllowed() {
      return this.prefs.getBoolean("restricted_notification_allowed", false);
   }

   public boolean isNomediaEnabled() {
      return this.prefs.getBoolean("nomedia_enabled", false);
   }

   public void setNomediaEnabled(boolean enabled) {
      this.putBoolean("nomedia_enabled", enabled);
   }

   // Whether the parental lock lets the hide-media switch be turned on.
   public boolean isNomediaChangeAllowed() {
      return this.prefs.getBoolean("parental_nomedia_allowed", false);
   }

   public boolean isRecycleEnabled() {
      return this.prefs.getBoolean("enable_recycle", true);
   }

   public void setRootEnabled(boolean enabled) {
      this.putBoolean("root_enabled", enabled);
   }

   public void setMountConfig(String config) {
      this.prefs.edit().putString("mount_config", config).apply();
   }

   // The update server's file that the main window's start reads once a day (UpdateDialog); none by default.
   public String getUpdateUrl() {
      return this.prefs.getString("update_url", "");
   }

   public void setLastUpdateCheckTime(long time) {
      this.putLong("last_update_check", time);
   }

   public long getLastLogViewTime() {
      return this.prefs.getLong("last_log_view_time", 0L);
   }

   // The file log lists only what was recorded after the last clearing.
   public void clearLogRecords() {
      this.putLong("log_cleared_time", System.currentTimeMillis());
   }

   // When the files of a category were last looked at, -1 when never.
   public long getTimestamp(int category) {
      return this.prefs.getLong("category_time_" + category, -1L);
   }

   // When the LAN transfer page's files of a kind (1 apps to 5 other files) were last looked at, -1 when never.
   public long getLastAccessTime(int category) {
      return this.prefs.getLong("filesend_time_" + category, -1L);
   }

   public String getPassword() {
      return this.prefs.getString("app_password", null);
   }

   public List<String> getBookmarks() {
      return this.readList("bookmarks");
   }

   public void setBookmarks(List<String> bookmarks) {
      this.prefs.edit().putString("bookmarks", new JSONArray(bookmarks).toString()).apply();
   }

   public static boolean isAppHidden(Context context, String packageName) {
      return PreferenceManager.getDefaultSharedPreferences(context).contains("hidden_app:" + packageName);
   }

   public static void hideApp(Context context, String packageName, String label) {
      PreferenceManager.getDefaultSharedPreferences(context).edit().putString("hidden_app:" + packageName, label).apply();
   }

   // ---- servers: an ordered list of {url, name, tag, user}; tags and users follow a url

   private List<String> readList(String key) {
      List<String> list = new ArrayList<>();
      try {
         JSONArray array = new JSONArray(this.prefs.getString(key, "[]"));
         for(int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }
      return list;
   }

   private JSONArray readServers() {
      try {
         return new JSONArray(this.prefs.getString("servers", "[]"));
      } catch (JSONException e) {
         return new JSONArray();
      }
   }

   private JSONObject findServer(String url) {
      JSONArray servers = this.readServers();
      int index = this.getServerPosition(url);
      return index < 0 ? null : servers.optJSONObject(index);
   }

   public int getServerPosition(String url) {
      JSONArray servers = this.readServers();
      for(int i = 0; i < servers.length(); i++) {
         if(servers.optJSONObject(i).optString("url").equals(url)) {
            return i;
         }
      }
      return -1;
   }

   public void addServer(String url, String name) {
      this.addServerAt(url, name, -1);
   }

   /**
    * Saves the server at the given place in the list (the end when the position is out of the
    * list); an entry with the same url is replaced.
    */
   public void addServerAt(String url, String name, int position) {
      this.putServer(url, name, null, position);
   }

   public void putServer(String url, String name, String attributes) {
      this.putServer(url, name, attributes, this.getServerPosition(url));
   }

   private void putServer(String url, String name, String attributes, int position) {
      this.removeServer(url);
      JSONArray servers = this.readServers();
      List<JSONObject> list = new ArrayList<>();
      for(int i = 0; i < servers.length(); i++) {
         list.add(servers.optJSONObject(i));
      }
      try {
         JSONObject server = attributes == null ? new JSONObject() : new JSONObject(attributes);
         server.put("url", url).put("name", name);
         list.add(position < 0 || position > list.size() ? list.size() : position, server);
      } catch (JSONException e) {
         e.printStackTrace();
         return;
      }
      this.prefs.edit().putString("servers", new JSONArray(list).toString()).apply();
   }

   public void removeServer(String url) {
      JSONArray servers = this.readServers();
      int index = this.getServerPosition(url);
      if(index >= 0) {
         servers.remove(index);
         this.prefs.edit().putString("servers", servers.toString()).apply();
      }
   }

   // Everything stored with a server besides its url and name, to carry over to a new url.
   public String getServerAttributes(String url) {
      JSONObject server = this.findServer(url);
      if(server == null) {
         return null;
      }
      server.remove("url");
      server.remove("name");
      return server.toString();
   }

   private String getServerValue(String url, String key) {
      JSONObject server = this.findServer(url);
      return server == null ? null : server.optString(key, null);
   }

   private void setServerValue(String url, String key, String value) {
      JSONArray servers = this.readServers();
      int index = this.getServerPosition(url);
      if(index >= 0) {
         try {
            servers.getJSONObject(index).put(key, value);
            this.prefs.edit().putString("servers", servers.toString()).apply();
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }
   }

   public String getServerTag(String url) {
      return this.getServerValue(url, "tag");
   }

   public void setServerTag(String url, String tag) {
      this.setServerValue(url, "tag", tag);
   }

   public String getUsername(String url) {
      return this.getServerValue(url, "user");
   }

   public void setUsername(String url, String username) {
      this.setServerValue(url, "user", username);
   }

   // Adds an entry for each saved SMB server, named as saved.
   public void loadSmbServers(List<FsEntry> entries) {
      this.loadServers("smb", entries);
   }

   // Adds an entry for each saved server of the scheme ("smb", "ftp", ...), named as saved.
   public void loadServers(String scheme, List<FsEntry> entries) {
      JSONArray servers = this.readServers();
      for(int i = 0; i < servers.length(); i++) {
         JSONObject server = servers.optJSONObject(i);
         if(server.optString("url").startsWith(scheme + "://")) {
            FsEntry entry = new BaseFileEntry(server.optString("url"), FileType.FOLDER);
            entry.setName(server.optString("name"));
            entries.add(entry);
         }
      }
   }

   /**
    * The password of a saved server of the given scheme (1: smb) on host for user, or null. The
    * last argument narrows the search to one saved path when given.
    */
   public String findPassword(String username, String host, int type, String path) {
      JSONArray servers = this.readServers();
      for(int i = 0; i < servers.length(); i++) {
         String url = servers.optJSONObject(i).optString("url");
         Uri uri = Uri.parse(url);
         String userInfo = uri.getUserInfo();
         if((type != 1 || "smb".equals(uri.getScheme())) && host.equalsIgnoreCase(uri.getHost()) && userInfo != null
               && (path == null || path.equals(url)) && userInfo.contains(":")) {
            String user = userInfo.substring(0, userInfo.indexOf(':'));
            if(user.endsWith(";" + username) || user.equals(username)) {
               return userInfo.substring(userInfo.indexOf(':') + 1);
            }
         }
      }
      return null;
   }

   // ---- network disks and their tokens

   public void addNetPath(String path, String name) {
      this.addServer(path, name);
   }

   public void saveToken(String path, String token) {
      this.prefs.edit().putString("token:" + path, token).apply();
   }

   // Marks that a server's sign-in changed, so its cached listing is not reused.
   public void setTokenChanged(String path, boolean changed) {
      this.putBoolean("token_changed:" + path, changed);
   }

   /** The root path saved under a PathKeys key; the key's own path until one is saved. */
   public String getPath(String key) {
      return this.prefs.getString("path_" + key, key);
   }

   public String getCurrentAccount() {
      return this.prefs.getString("current_account", null);
   }

   // ---- vendor cloud (pcs) sign-in

   public void putPcsToken(String mode, String token) {
      this.prefs.edit().putString("pcs_token", token).putString("pcs_mode", mode).apply();
   }

   public String getPcsToken() {
      return this.prefs.getString("pcs_token", null);
   }

   public boolean hasPcsLogin() {
      return this.getPcsToken() != null;
   }

   public void setPcsUser(String user) {
      this.prefs.edit().putString("pcs_user", user).apply();
   }

   public boolean hasPcsAccount() {
      return this.prefs.getString("pcs_user", null) != null;
   }

   // The signed-in vendor accounts; index 0 is the current one.
   public String getPcsAccount(int index) {
      return index == 0 ? this.prefs.getString("pcs_user", null) : null;
   }

   // A recent row of the side list was opened (SidebarAdapter): the last one is kept.
   public void openSidebarItem(String subtitle, String extra, int position) {
      this.prefs.edit().putString("sidebar_last_item", subtitle).putString("sidebar_last_extra", extra).putInt("sidebar_last_position", position).apply();
   }

   public String getAccount(long id) {
      return this.getPcsAccount((int)id);
   }

   public void setPcsLoginTime(long time) {
      this.putLong("pcs_login_time", time);
   }

   // A temporary (trial) sign-in was saved.
   public void onTempModeSaved() {
      this.putBoolean("pcs_temp_mode", true);
   }

   // A full sign-in was saved; it ends the temporary mode.
   public void onLoginSaved() {
      this.putBoolean("pcs_temp_mode", false);
   }

   public String getSetupMark() {
      return this.prefs.getString("pcs_setup_mark", null);
   }

   public void saveSetupMark() {
      this.prefs.edit().putString("pcs_setup_mark", String.valueOf(System.currentTimeMillis())).apply();
   }

   // Whether an open cloud page reloads after a sign-in.
   public boolean isRefreshEnabled() {
      return this.prefs.getBoolean("pcs_refresh", true);
   }

   // The archive at path was written again from its edited copy (a restored backup): when.
   public void onBackupRestored(String path) {
      this.prefs.edit().putLong("backup_restored:" + path, System.currentTimeMillis()).apply();
   }
}
