package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.util.PathUtils;

import java.util.List;
import java.util.Map;

/**
 * The bookmark dialog's list: group 0 adds a bookmark, group 1 holds the saved bookmarks, each with
 * a button that removes it. A removal posts what 1 to the handler, so the list is shown anew.
 */
public class BookmarkAdapter extends BaseExpandableListAdapter {
   private final Context context;
   private final Handler handler;
   private final Map<String, String> names;
   private final Map<String, Integer> icons;
   private List<String> bookmarks;

   public BookmarkAdapter(Context context, Handler handler, Map<String, String> names, Map<String, Integer> icons) {
      this.context = context;
      this.handler = handler;
      this.names = names;
      this.icons = icons;
      this.bookmarks = AppSettings.getInstance().getBookmarks();
   }

   public void refresh() {
      this.bookmarks = AppSettings.getInstance().getBookmarks();
      notifyDataSetChanged();
   }

   @Override
   public int getGroupCount() {
      return 2;
   }

   @Override
   public int getChildrenCount(int groupPosition) {
      return groupPosition == 0 ? 0 : this.bookmarks.size();
   }

   @Override
   public Object getGroup(int groupPosition) {
      return this.context.getString(groupPosition == 0 ? R.string.confirm_add : R.string.bookmark_title);
   }

   @Override
   public Object getChild(int groupPosition, int childPosition) {
      return this.bookmarks.get(childPosition);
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
      View view = convertView != null ? convertView
            : InflaterProvider.from(this.context).inflate(R.layout.bookmark_list_item, parent, false);
      ((TextView) view.findViewById(R.id.name)).setText((String) getGroup(groupPosition));
      ((ImageView) view.findViewById(R.id.icon)).setImageResource(0);
      view.findViewById(R.id.delete).setVisibility(View.GONE);
      return view;
   }

   @Override
   public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
      View view = convertView != null ? convertView
            : InflaterProvider.from(this.context).inflate(R.layout.bookmark_list_item, parent, false);
      final String path = this.bookmarks.get(childPosition);
      String name = this.names == null ? null : this.names.get(path);
      ((TextView) view.findViewById(R.id.name)).setText(name != null ? name : PathUtils.getFileName(path));
      Integer icon = this.icons == null ? null : this.icons.get(path);
      ((ImageView) view.findViewById(R.id.icon)).setImageResource(icon != null ? icon : 0);
      View delete = view.findViewById(R.id.delete);
      delete.setVisibility(View.VISIBLE);
      delete.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            List<String> saved = AppSettings.getInstance().getBookmarks();
            saved.remove(path);
            AppSettings.getInstance().setBookmarks(saved);
            refresh();
            BookmarkAdapter.this.handler.obtainMessage(1, 0, 0).sendToTarget();
         }
      });
      return view;
   }
}
