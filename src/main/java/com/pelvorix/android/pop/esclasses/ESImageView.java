package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that can show an icon at a share of its size and be drawn translucent.
 */
public class ESImageView extends ImageView {
   private float iconScale = 1.0F;
   private boolean iconPadded;

   public ESImageView(Context context) {
      super(context);
   }

   public ESImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   /**
    * Shows the icon centred at scale times the view's size.
    */
   public void setIconDrawable(Drawable icon, float scale) {
      this.iconScale = scale;
      this.setScaleType(ScaleType.FIT_CENTER);
      this.applyIconPadding(this.getWidth(), this.getHeight());
      this.setImageDrawable(icon);
   }

   public void setTranslucent(boolean translucent) {
      this.setImageAlpha(translucent ? 128 : 255);
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      this.applyIconPadding(w, h);
   }

   private void applyIconPadding(int w, int h) {
      if(this.iconScale < 1.0F) {
         int x = Math.round(w * (1.0F - this.iconScale) / 2.0F);
         int y = Math.round(h * (1.0F - this.iconScale) / 2.0F);
         this.setPadding(x, y, x, y);
         this.iconPadded = true;
      } else if(this.iconPadded) {
         this.setPadding(0, 0, 0, 0);
         this.iconPadded = false;
      }
   }
}
