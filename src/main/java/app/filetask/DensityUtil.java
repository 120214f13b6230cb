package app.filetask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.pelvorix.android.pop.FexApplication;

/**
 * Sizes in dp, tinted icons and pictures of views.
 */
public class DensityUtil {

	public static int dipToPx(Context context, float dp) {
		return NetUtils.dpToPx(context, dp);
	}

	public static int dpToPx(Context context, float dp) {
		return NetUtils.dpToPx(context, dp);
	}

	public static int convertDpToPx(Context context, float dp) {
		return NetUtils.dpToPx(context, dp);
	}

	/**
	 * A copy of the drawable painted in the color; the original keeps its look.
	 */
	public static Drawable tintDrawable(Drawable drawable, int color) {
		if (drawable == null) {
			return null;
		}
		Drawable tinted = drawable.mutate();
		tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		return tinted;
	}

	public static Drawable tint(Drawable drawable, int color) {
		return tintDrawable(drawable, color);
	}

	public static Bitmap decodeBitmap(int resId) {
		return BitmapFactory.decodeResource(FexApplication.getInstance().getResources(), resId);
	}

	/**
	 * The view's place on screen, {x, y}.
	 */
	public static int[] getViewLocation(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return location;
	}

	/**
	 * The view drawn into a bitmap of its size, or null while it has no size.
	 */
	public static Bitmap captureView(View view) {
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * With draw set, a half-size thumbnail of the capture replaces it (the capture is recycled);
	 * otherwise the capture itself is kept.
	 */
	public static Bitmap transformBitmap(Bitmap bitmap, boolean draw) {
		if (!draw) {
			return bitmap;
		}
		Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2), Math.max(1, bitmap.getHeight() / 2), true);
		if (thumbnail != bitmap) {
			bitmap.recycle();
		}
		return thumbnail;
	}
}
