package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports where its content stands (top, middle, bottom) and when a scroll
 * starts, moves and stops.
 */
public class ESScrollView extends ScrollView {
   private OnScrollListener listener;
   private boolean scrolling;

   public ESScrollView(Context context) {
      super(context);
   }

   public ESScrollView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public static void scrollToTop(ESScrollView scrollView, View content) {
      scrollView.scrollTo(0, 0);
   }

   public static void resetScroll(ESScrollView scrollView, View content) {
      scrollToTop(scrollView, content);
   }

   public View getView() {
      return this;
   }

   public void setOnScrollListener(OnScrollListener listener) {
      this.listener = listener;
   }

   @Override
   protected void onScrollChanged(int l, int t, int oldl, int oldt) {
      super.onScrollChanged(l, t, oldl, oldt);
      if(this.listener == null) {
         return;
      }

      this.listener.onScrolled();
      if(t <= 0) {
         this.listener.onScrolledToTop();
      } else if(this.getChildCount() > 0 && t + this.getHeight() >= this.getChildAt(0).getHeight()) {
         this.listener.onScrolledToBottom();
      } else {
         this.listener.onScrolledMiddle();
      }
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      if(this.listener != null) {
         int action = event.getActionMasked();
         if(action == MotionEvent.ACTION_MOVE && !this.scrolling) {
            this.scrolling = true;
            this.listener.onScrollStarted();
         } else if((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && this.scrolling) {
            this.scrolling = false;
            this.listener.onScrollStopped();
         }
      }
      return super.onTouchEvent(event);
   }

   /**
    * Listeners override the calls they need.
    */
   public interface OnScrollListener {
      default void onScrolledToTop() {
      }

      default void onScrolledToBottom() {
      }

      default void onScrolledMiddle() {
      }

      default void onScrollStarted() {
      }

      default void onScrolled() {
      }

      default void onScrollStopped() {
      }
   }
}
