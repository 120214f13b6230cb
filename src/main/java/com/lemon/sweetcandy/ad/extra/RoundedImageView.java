/*
 * ImageView that shows a bitmap through RoundedDrawable. RoundedDrawable paints the bitmap as a
 * shader stretched to its bounds inside a rounded rectangle, then redraws as square any corner
 * whose bit is clear in the corners mask. Reading the drawn rectangles, bit 1 is top-left, 2
 * top-right, 4 bottom-left and 8 bottom-right.
 */
package com.lemon.sweetcandy.ad.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {
    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * radius is in canvas pixels, and corners is the bitmask of corners to keep rounded.
     */
    public void setRoundedBitmap(Bitmap bitmap, int radius, int corners) {
		RoundedDrawable roundedDrawable = new RoundedDrawable(bitmap, radius, corners);
		setImageDrawable(roundedDrawable);
    }
    
	public static class RoundedDrawable extends Drawable {
		protected final RectF viewBounds = new RectF();
		protected final BitmapShader shader;
		protected final float radius;
		protected final Paint paint;
		protected final RectF bitmapRect;
		private int corners;
		
		public RoundedDrawable(Bitmap bitmap, int radius, int corners) {
			this.radius = radius;
			this.corners = corners;
			shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			bitmapRect = new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(shader);
		}
		
		@Override
		public void draw(Canvas canvas) {
			canvas.drawRoundRect(viewBounds, radius, radius, paint);
			// Only the low four bits count. For example, corners = 0x3 gives ~0x3 & 0xF = 0xC, so
			// the two bottom corners are squared and the two top ones stay rounded.
			int notRoundCorner = ((~corners) & 0x000F);
			if ((notRoundCorner & 0x0001) != 0) {
				// Drawing a square with the same shader paint fills the rounded-off area with the
				// bitmap pixels that belong there.
				canvas.drawRect(0, 0, radius, radius, paint);
			}
			if ((notRoundCorner & 0x0002) != 0) {
				canvas.drawRect(viewBounds.right - radius, 0, viewBounds.right, radius, paint);
			}
			if ((notRoundCorner & 0x0004) != 0) {
				canvas.drawRect(0, viewBounds.bottom - radius, radius, viewBounds.bottom, paint);
			}
			if ((notRoundCorner & 0x0008) != 0) {
				canvas.drawRect(viewBounds.right - radius, viewBounds.bottom - radius, viewBounds.right, viewBounds.bottom, paint);
			}
		}

		@Override
		public int getOpacity() {
			// Translucent, because the pixels outside the rounded corners are left transparent.
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		protected void onBoundsChange(Rect bounds) {
			super.onBoundsChange(bounds);
			// Bounds are rebased to the origin, and FILL stretches the whole bitmap without
			// keeping its aspect ratio. For example, a 100x50 bitmap in 200x200 bounds scales x by
			// 2 and y by 4.
			viewBounds.set(0, 0, bounds.width(), bounds.height());
			Matrix shaderMatrix = new Matrix();
			shaderMatrix.setRectToRect(bitmapRect, viewBounds, Matrix.ScaleToFit.FILL);
			shader.setLocalMatrix(shaderMatrix);
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			paint.setColorFilter(cf);
		}
	}
}
