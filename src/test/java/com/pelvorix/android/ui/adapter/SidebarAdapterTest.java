package com.pelvorix.android.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.ThumbnailManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The side list shows the bookmarked folders by name; a tap hands the folder's path on. */
@RunWith(RobolectricTestRunner.class)
public class SidebarAdapterTest {
   @After
   public void forgetSingletons() throws Exception {
      for (Class<?> type : new Class<?>[] {ThumbnailManager.class, app.filetask.StorageMonitor.class}) {
         java.lang.reflect.Field instance = type.getDeclaredField("instance");
         instance.setAccessible(true);
         instance.set(null, null);
      }
   }

   @Test
   public void bookmarkRowsOpenTheirFolder() {
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      File photos = new File(Environment.getExternalStorageDirectory(), "Photos");
      photos.mkdirs();
      List<String> bookmarks = new ArrayList<String>();
      bookmarks.add(photos.getPath());
      AppSettings.getInstance().setBookmarks(bookmarks);
      ThumbnailManager.getInstance().initialize();
      final List<String> opened = new ArrayList<String>();
      SidebarAdapter adapter = new SidebarAdapter(activity, false);
      adapter.setNavigationListener(new com.pelvorix.android.pop.view.FileExplorerActivity.NavigationListener() {
         @Override
         public void onPathSelected(String path, boolean recommended) {
            opened.add(path + (recommended ? " (offer)" : ""));
         }
      });

      assertEquals(1, adapter.getCount());
      View row = adapter.getView(0, null, null);
      assertEquals("Photos", ((TextView) row.findViewById(R.id.label)).getText().toString());
      adapter.onItemClick(null, row, 0, 0);
      assertEquals(List.of(photos.getPath()), opened);
   }
}
