package com.pelvorix.android.pop.app.log;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A vertical list manager for lists whose items change from other threads' callbacks: a layout
 * pass that meets a list changed under it is dropped rather than crashing; the next one catches up.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

   public WrapContentLinearLayoutManager(Context context) {
      super(context);
   }

   @Override
   public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
      try {
         super.onLayoutChildren(recycler, state);
      } catch (IndexOutOfBoundsException e) {
         e.printStackTrace();
      }
   }
}
