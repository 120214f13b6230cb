package com.pelvorix.android.view;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.fs.FsEntry;

import app.filetask.ActivityContext;
import app.filetask.FileThumbnailLoader;

/**
 * A page that browses the entries of a path inside a picker: each entry from the row layout, or
 * from the cell layout when the grid has more than one column; a header the picker shows or
 * hides; a folder opens when it is picked.
 */
public class FileBrowserView extends BaseDevicePage {

   public FileBrowserView(Activity activity, ActivityContext activityContext, Callback callback, boolean listFiles) {
      super(activity, activityContext, callback, listFiles);
   }

   protected int getItemLayoutResId() {
      return R.layout.device_page_item;
   }

   protected int getCellLayoutResId() {
      return R.layout.device_page_item;
   }

   @Override
   protected void initAdapter() {
      super.initAdapter();
      setViewHelper(new ViewHelper() {
         @Override
         public View createView() {
            int layout = layoutManager.getSpanCount() > 1 ? getCellLayoutResId() : getItemLayoutResId();
            return inflater.inflate(layout, recyclerView, false);
         }

         @Override
         public GridViewHolder createViewHolder(View view) {
            GridViewHolder holder = new GridViewHolder(view);
            holder.gridItem = view;
            holder.icon = (ImageView) view.findViewById(R.id.item_icon);
            holder.title = (TextView) view.findViewById(R.id.item_name);
            holder.checkBox = (CheckBox) view.findViewById(R.id.item_check);
            return holder;
         }

         @Override
         public void bindView(GridViewHolder holder, int index) {
            FsEntry entry = getItem(index);
            Object count = entry.getExtra("item_count");
            holder.title.setText(count == null ? entry.getName() : formatItemCount(entry.getName(), count));
            holder.icon.setImageResource(entry.isDirectory() ? R.drawable.device_page_folder : R.drawable.device_page_file);
            if (!entry.isDirectory()) {
               FileThumbnailLoader.load(entry.getPath(), holder.icon, entry);
            }
            if (holder.checkBox != null) {
               holder.checkBox.setVisibility(isSelectMode() ? View.VISIBLE : View.GONE);
               holder.checkBox.setChecked(isSelected(index));
            }
         }
      });
   }

   // Opens a picked folder.
   public void select(FsEntry entry) {
      if (entry.isDirectory()) {
         openEntry(entry);
      }
   }

   // "Camera (12)": a folder's name with the number of its items.
   public String formatItemCount(String name, Object count) {
      return name + " (" + count + ")";
   }

   public View getHeaderView() {
      return headerView;
   }

   public boolean isHeaderVisible() {
      return headerView != null && headerView.getVisibility() == View.VISIBLE;
   }

   public void setHeaderVisible(boolean visible) {
      if (headerView != null) {
         headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
      }
   }

   public void setBackgroundColor(int color) {
      getRootView().setBackgroundColor(color);
   }

   // The picker is gone: loads stop and the page leaves its parent.
   public void release() {
      onDestroy();
   }
}
