package com.pelvorix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A count shown in a small mark over an entry (the message box's new messages); hidden at 0.
 */
public class BadgeView extends TextView {
   private int badgeCount;

   public BadgeView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public int getBadgeCount() {
      return this.badgeCount;
   }

   public void setBadgeCount(int count) {
      this.badgeCount = count;
      this.setText(String.valueOf(count));
      this.setVisibility(count > 0 ? VISIBLE : GONE);
   }
}
