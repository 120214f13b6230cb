package com.pelvorix.android.ui.addressbar;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvancedAddressBarTest {
   // The renderer draws the segments; a tap reports the segment under it and the segment count.
   @Test
   public void tapReportsTheSegmentUnderIt() {
      AdvancedAddressBar bar = new AdvancedAddressBar(RuntimeEnvironment.getApplication());
      final int[] clicked = {-1, -1};
      bar.setOnAddressBarClickListener(new AdvancedAddressBar.OnAddressBarClickListener() {
         @Override
         public void onAddressBarClick(View v, int index, int count) {
            clicked[0] = index;
            clicked[1] = count;
         }
      });
      bar.setDisplayPaths(new String[] {"sdcard", "Music"});
      bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
      bar.layout(0, 0, 400, 48);
      bar.draw(new Canvas(Bitmap.createBitmap(400, 48, Bitmap.Config.ARGB_8888)));

      long now = SystemClock.uptimeMillis();
      bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 20, 0));
      bar.performClick();
      assertArrayEquals(new int[] {1, 2}, clicked);
   }
}
