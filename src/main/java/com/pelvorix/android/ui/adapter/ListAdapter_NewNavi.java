package com.pelvorix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.navigation.ADUnlockActivity;
import com.pelvorix.android.ui.navigation.NaviPanel;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.PathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The left drawer's list: groups of local places (home, the storages, the bookmarks), the media
 * and app pages, the network places and the tools (settings, themes, unlocks). A tap on a group
 * asks the panel's handler to open or close it (103); a tap on an entry asks it to open the
 * entry's path (102, arg1 group, arg2 child) or to run its action (104), a long press to show the
 * path's menu (101). The groups' open state is kept in the preferences ("group0", ...).
 */
public class ListAdapter_NewNavi extends BaseExpandableListAdapter {
   private final Context context;
   private Handler handler;
   private final List<String> groups = new ArrayList<String>();
   private final List<List<NaviItem>> children = new ArrayList<List<NaviItem>>();
   private String selectedPath;

   public ListAdapter_NewNavi(Context context, Handler handler) {
      this.context = context;
      this.handler = handler;
      this.refreshData();
   }

   /**
    * Reads the places anew (storages and bookmarks come and go).
    */
   public void refreshData() {
      this.groups.clear();
      this.children.clear();
      List<NaviItem> local = this.addGroup(R.string.navi_group_local);
      local.add(new NaviItem(this.context.getString(R.string.window_home), FileUtils.HOME, null));
      for (String path : FileUtils.getStoragePaths()) {
         String name = AppConfig.getStorageName(path);
         local.add(new NaviItem(TextUtils.isEmpty(name) ? path : name, path, null));
      }
      for (String path : AppSettings.getInstance().getBookmarks()) {
         local.add(new NaviItem(PathUtils.getFileName(path), path, null));
      }
      List<NaviItem> library = this.addGroup(R.string.navi_group_library);
      this.addPath(library, R.string.navi_pictures, "pic://");
      this.addPath(library, R.string.navi_music, "music://");
      this.addPath(library, R.string.navi_video, "video://");
      this.addPath(library, R.string.app_manager_title, FileUtils.APP);
      this.addPath(library, R.string.action_encrypt, "encrypt://");
      List<NaviItem> network = this.addGroup(R.string.navi_group_network);
      this.addPath(network, R.string.network_windows_share, "smb://");
      this.addPath(network, R.string.navi_ftp, "ftp://");
      this.addPath(network, R.string.navi_bluetooth, "bt://");
      this.addPath(network, R.string.navi_cloud, "pcs://");
      this.addPath(network, R.string.navi_netdisk, "netdisk://");
      network.add(new NaviItem(this.context.getString(R.string.navi_file_send), null, new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            ((FileExplorerActivity) ListAdapter_NewNavi.this.context).openPath("filesend://");
         }
      }));
      List<NaviItem> tools = this.addGroup(R.string.navi_group_tools);
      tools.add(new NaviItem(this.context.getString(R.string.settings_title), null, new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            NaviPanel.openSettings((FileExplorerActivity) ListAdapter_NewNavi.this.context);
         }
      }));
      tools.add(new NaviItem(this.context.getString(R.string.navi_themes), null, new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            NaviPanel.openThemePage((FileExplorerActivity) ListAdapter_NewNavi.this.context);
         }
      }));
      tools.add(new NaviItem(this.context.getString(R.string.unlock_unlock), null, new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            ((Activity) ListAdapter_NewNavi.this.context).startActivityForResult(new Intent(ListAdapter_NewNavi.this.context, ADUnlockActivity.class), 4128);
         }
      }));
      // the download list (task://, TaskGridView): the downloads running and done
      tools.add(new NaviItem(this.context.getString(R.string.navi_downloads), null, new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            ((FileExplorerActivity) ListAdapter_NewNavi.this.context).openPath("task://");
         }
      }));
   }

   private List<NaviItem> addGroup(int titleId) {
      List<NaviItem> items = new ArrayList<NaviItem>();
      this.groups.add(this.context.getString(titleId));
      this.children.add(items);
      return items;
   }

   private void addPath(List<NaviItem> items, int titleId, String path) {
      items.add(new NaviItem(this.context.getString(titleId), path, null));
   }

   public NaviItem getNaviItem(int groupPosition, int childPosition) {
      if (groupPosition < 0 || groupPosition >= this.children.size()) {
         return null;
      }
      List<NaviItem> items = this.children.get(groupPosition);
      return childPosition < 0 || childPosition >= items.size() ? null : items.get(childPosition);
   }

   public SharedPreferences getPreferences() {
      return this.context.getSharedPreferences("navi_groups", Context.MODE_PRIVATE);
   }

   /**
    * Marks the entry of path as the place shown.
    */
   public void selectPath(String path, String title) {
      this.selectedPath = path;
      this.notifyDataSetChanged();
   }

   /**
    * Opens the entry of path as a tap on it does; a path with no entry opens nothing.
    */
   public void openPath(String path) {
      for (int group = 0; group < this.children.size(); group++) {
         for (int child = 0; child < this.children.get(group).size(); child++) {
            if (TextUtils.equals(path, this.children.get(group).get(child).getPath())) {
               this.send(102, group, child);
               return;
            }
         }
      }
   }

   public void release() {
      if (this.handler != null) {
         this.handler.removeCallbacksAndMessages(null);
         this.handler = null;
      }
   }

   private void send(int what, int group, int child) {
      if (this.handler != null) {
         this.handler.obtainMessage(what, group, child).sendToTarget();
      }
   }

   @Override
   public void onGroupExpanded(int groupPosition) {
      this.getPreferences().edit().putBoolean("group" + groupPosition, true).apply();
   }

   @Override
   public void onGroupCollapsed(int groupPosition) {
      this.getPreferences().edit().putBoolean("group" + groupPosition, false).apply();
   }

   @Override
   public int getGroupCount() {
      return this.groups.size();
   }

   @Override
   public int getChildrenCount(int groupPosition) {
      return this.children.get(groupPosition).size();
   }

   @Override
   public Object getGroup(int groupPosition) {
      return this.groups.get(groupPosition);
   }

   @Override
   public Object getChild(int groupPosition, int childPosition) {
      return this.getNaviItem(groupPosition, childPosition);
   }

   @Override
   public long getGroupId(int groupPosition) {
      return groupPosition;
   }

   @Override
   public long getChildId(int groupPosition, int childPosition) {
      return childPosition;
   }

   @Override
   public boolean hasStableIds() {
      return false;
   }

   @Override
   public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
   }

   @Override
   public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      TextView view = this.row(convertView, parent, R.layout.navi_group_item, this.groups.get(groupPosition));
      view.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            ListAdapter_NewNavi.this.send(103, groupPosition, 0);
         }
      });
      return view;
   }

   @Override
   public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
      final NaviItem item = this.getNaviItem(groupPosition, childPosition);
      TextView view = this.row(convertView, parent, R.layout.navi_child_item, item.title);
      view.setSelected(item.getPath() != null && item.getPath().equals(this.selectedPath));
      view.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            ListAdapter_NewNavi.this.send(item.getPath() != null ? 102 : 104, groupPosition, childPosition);
         }
      });
      view.setOnLongClickListener(item.getPath() == null ? null : new View.OnLongClickListener() {
         @Override
         public boolean onLongClick(View v) {
            ListAdapter_NewNavi.this.send(101, groupPosition, childPosition);
            return true;
         }
      });
      return view;
   }

   private TextView row(View convertView, ViewGroup parent, int layoutId, String title) {
      TextView view = convertView != null ? (TextView) convertView
            : (TextView) InflaterProvider.from(this.context).inflate(layoutId, parent, false);
      view.setText(title);
      return view;
   }
}
