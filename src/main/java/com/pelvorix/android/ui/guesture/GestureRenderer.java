package com.pelvorix.android.ui.guesture;

import android.content.Context;
import android.gesture.Gesture;
import android.graphics.Bitmap;

import com.pelvorix.android.util.FileUtils;

/**
 * Draws a gesture's strokes for its list row and names what it opens.
 */
public class GestureRenderer {
	public static Bitmap toBitmap(Gesture gesture, int width, int height, int inset, int color) {
		if (gesture == null) {
			return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		return gesture.toBitmap(width, height, inset, color);
	}

	// A gesture is named by the path it opens; the list shows that path as the user reads it.
	public static String getDisplayName(Context context, String name) {
		return FileUtils.getDisplayPath(name);
	}
}
