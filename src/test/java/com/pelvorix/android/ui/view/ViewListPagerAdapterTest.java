package com.pelvorix.android.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The banner's pager shows the pages it is given, any position wrapped into them. */
@RunWith(RobolectricTestRunner.class)
public class ViewListPagerAdapterTest {
   private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

   @Test
   public void pagesGivenAreShown() {
      ArrayList<PagerItem> pages = new ArrayList<PagerItem>();
      for (int i = 0; i < 2; i++) {
         final TextView page = new TextView(this.activity);
         pages.add(new PagerItem() {
            public View getView(int position, ViewGroup container) {
               return page;
            }

            public void refresh() {
            }
         });
      }
      ViewListPagerAdapter adapter = new ViewListPagerAdapter();
      adapter.setViews(pages);
      FrameLayout pager = new FrameLayout(this.activity);
      assertEquals(2, adapter.getCount());
      assertSame(pages.get(1).getView(1, pager), adapter.instantiateItem(pager, 3));
      assertEquals(1, pager.getChildCount());
   }
}
