package app.filetask;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelvorix.android.pop.app.log.LogChooseApkGroupInfo;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps in their groups (chosen, others), each with a check box that checks the app itself;
 * release takes back the changes since the list was made.
 */
public class ApkAdapter extends BaseExpandableListAdapter {

   public interface ApkAdapterListener {
      void onSelectionChanged(int count);
   }

   private final Context context;
   private final List<LogChooseApkGroupInfo> groups;
   private final ApkAdapterListener listener;
   private final List<LogChooseFileTypeItem> all = new ArrayList<LogChooseFileTypeItem>();
   private final List<LogChooseFileTypeItem> savedChecked = new ArrayList<LogChooseFileTypeItem>();

   public ApkAdapter(Context context, List<LogChooseApkGroupInfo> groups, ApkAdapterListener listener) {
      this.context = context;
      this.groups = groups;
      this.listener = listener;
      for (LogChooseApkGroupInfo group : groups) {
         this.all.addAll(group.children);
      }
      this.savedChecked.addAll(this.getCheckedItems());
   }

   public List<LogChooseFileTypeItem> getCheckedItems() {
      return this.filter(true);
   }

   public List<LogChooseFileTypeItem> getUncheckedItems() {
      return this.filter(false);
   }

   private List<LogChooseFileTypeItem> filter(boolean checked) {
      List<LogChooseFileTypeItem> list = new ArrayList<LogChooseFileTypeItem>();
      for (LogChooseFileTypeItem item : this.all) {
         if (item.isChecked == checked) {
            list.add(item);
         }
      }
      return list;
   }

   public void selectAll(boolean checked) {
      for (LogChooseFileTypeItem item : this.all) {
         item.isChecked = checked;
      }
   }

   // The apps are checked again as when the list was made.
   public void release() {
      for (LogChooseFileTypeItem item : this.all) {
         item.isChecked = this.savedChecked.contains(item);
      }
   }

   @Override
   public int getGroupCount() {
      return this.groups.size();
   }

   @Override
   public int getChildrenCount(int groupPosition) {
      return this.groups.get(groupPosition).children.size();
   }

   @Override
   public Object getGroup(int groupPosition) {
      return this.groups.get(groupPosition);
   }

   @Override
   public Object getChild(int groupPosition, int childPosition) {
      return this.groups.get(groupPosition).children.get(childPosition);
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
   public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
      TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(this.context);
      LogChooseApkGroupInfo group = this.groups.get(groupPosition);
      view.setText(group.name + " (" + group.count + ")");
      return view;
   }

   @Override
   public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
      final CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(this.context);
      final LogChooseFileTypeItem item = this.groups.get(groupPosition).children.get(childPosition);
      box.setText(item.name);
      box.setChecked(item.isChecked);
      box.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            item.isChecked = box.isChecked();
            if (ApkAdapter.this.listener != null) {
               ApkAdapter.this.listener.onSelectionChanged(ApkAdapter.this.getCheckedItems().size());
            }
         }
      });
      return box;
   }

   @Override
   public boolean isChildSelectable(int groupPosition, int childPosition) {
      return true;
   }
}
