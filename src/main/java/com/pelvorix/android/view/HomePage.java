package com.pelvorix.android.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pelvorix.android.pop.StorageConfig;

import app.filetask.ActivityContext;
import app.filetask.HomeAdapter;

/**
 * The first window's page: at the home path its files come below the home list (header with the
 * storage shortcuts, classify card, log card), each home row across the whole width.
 */
public class HomePage extends BaseDevicePage {
   private HomeAdapter homeAdapter;

   public HomePage(Context context, ActivityContext activityContext, Callback callback) {
      super(context, activityContext, callback);
   }

   @Override
   protected void onSetup() {
      super.onSetup();
      homeAdapter = new HomeAdapter(activity, recyclerView);
      homeAdapter.setWrappedAdapter((RecyclerView.Adapter) adapter);
      adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
         @Override
         public void onChanged() {
            RecyclerView.Adapter shown = StorageConfig.getHomePath().equals(currentPath) ? homeAdapter : adapter;
            if (recyclerView.getAdapter() != shown) {
               recyclerView.setAdapter(shown);
            } else if (shown == homeAdapter) {
               homeAdapter.notifyDataSetChanged();
            }
         }
      });
      layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
         @Override
         public int getSpanSize(int position) {
            return recyclerView.getAdapter() == homeAdapter && position < HomeAdapter.itemCount ? layoutManager.getSpanCount() : 1;
         }
      });
      homeAdapter.resume();
   }
}
