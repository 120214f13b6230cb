package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The app's horizontal scroll view (path bar, transfer list).
 */
public class ESHorizontalScrollView extends HorizontalScrollView {
   public ESHorizontalScrollView(Context context) {
      super(context);
   }

   public ESHorizontalScrollView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
}
