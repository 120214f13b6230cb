package com.pelvorix.android.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.diskusage.DiskUsageModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The disk usage rows show each folder's size and its share of all. */
@RunWith(RobolectricTestRunner.class)
public class DiskUsageAdapterTest {
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   @Test
   public void rowsShowSizeAndShare() throws Exception {
      File movies = this.folder.newFolder("Movies");
      Files.write(new File(movies, "a.mp4").toPath(), new byte[3072]);
      File notes = this.folder.newFolder("Notes");
      Files.write(new File(notes, "b.txt").toPath(), new byte[1024]);
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      DiskUsageAdapter adapter = new DiskUsageAdapter(activity, new DiskUsageModel(activity, new File[] {movies, notes}));
      DiskUsageAdapter.UsageViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
      adapter.onBindViewHolder(holder, 0);
      assertEquals(2, adapter.getItemCount());
      assertEquals("Movies", ((TextView) holder.itemView.findViewById(R.id.text_1)).getText().toString());
      assertEquals("3 KB", ((TextView) holder.itemView.findViewById(R.id.text_2)).getText().toString());
      assertEquals("75%", ((TextView) holder.itemView.findViewById(R.id.text_4)).getText().toString());
   }
}
