package com.pelvorix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * The expandable list of the navigation panel and of the bookmark and navigation dialogs.
 */
public class NaviListView extends ExpandableListView {

   public NaviListView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   /**
    * Shows the adapter's items anew, every group open.
    */
   public void refresh() {
      ExpandableListAdapter adapter = getExpandableListAdapter();
      if (adapter instanceof BaseExpandableListAdapter) {
         ((BaseExpandableListAdapter) adapter).notifyDataSetChanged();
      }
      expandAll();
   }

   /**
    * Lays the list out again, after a group opened or closed.
    */
   public void updateLayout() {
      requestLayout();
   }

   private void expandAll() {
      ExpandableListAdapter adapter = getExpandableListAdapter();
      for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
         expandGroup(i);
      }
   }
}
