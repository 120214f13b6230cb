package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.StorageConfig;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.util.PathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation dialog's list: group 0 opens a folder chooser, group 1 holds the places to go to
 * (home, the storage root and the bookmarks), each item naming its target path.
 */
public class NaviListAdapter extends BaseExpandableListAdapter {

   public static class NaviItem {
      public String title;
      public String target;

      NaviItem(String title, String target) {
         this.title = title;
         this.target = target;
      }
   }

   private final Context context;
   private final Handler handler;
   private final List<NaviItem> items = new ArrayList<NaviItem>();

   public NaviListAdapter(Context context, Handler handler) {
      this.context = context;
      this.handler = handler;
      addPlace(StorageConfig.getHomePath());
      addPlace(StorageConfig.getRootPath());
      for (String path : AppSettings.getInstance().getBookmarks()) {
         addPlace(path);
      }
   }

   private void addPlace(String path) {
      for (NaviItem item : this.items) {
         if (item.target.equals(path)) {
            return;
         }
      }
      this.items.add(new NaviItem(PathUtils.getFileName(path), path));
   }

   public NaviItem getNaviItem(int groupPosition, int childPosition) {
      return groupPosition == 1 ? this.items.get(childPosition) : null;
   }

   @Override
   public int getGroupCount() {
      return 2;
   }

   @Override
   public int getChildrenCount(int groupPosition) {
      return groupPosition == 1 ? this.items.size() : 0;
   }

   @Override
   public Object getGroup(int groupPosition) {
      return this.context.getString(groupPosition == 0 ? R.string.action_open : R.string.favorite_navigation);
   }

   @Override
   public Object getChild(int groupPosition, int childPosition) {
      return getNaviItem(groupPosition, childPosition);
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
   public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      return row(convertView, parent, (String) getGroup(groupPosition));
   }

   @Override
   public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
      return row(convertView, parent, this.items.get(childPosition).title);
   }

   private View row(View convertView, ViewGroup parent, String title) {
      View view = convertView != null ? convertView
            : InflaterProvider.from(this.context).inflate(R.layout.bookmark_list_item, parent, false);
      ((TextView) view.findViewById(R.id.name)).setText(title);
      view.findViewById(R.id.delete).setVisibility(View.GONE);
      return view;
   }
}
