/*
 * Desaturates drawables with one shared zero-saturation color filter and writes bitmaps to files
 * in a chosen compression format.
 */
package com.pelvorix.android.util;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

import com.pelvorix.fs.util.SizeFormatter;

import java.io.FileOutputStream;

public class GrayscaleUtils {
	/**
	 * Built once in the static block, and every drawable passed to applyGrayscale shares this one
	 * filter instance.
	 */
	static ColorMatrixColorFilter grayscaleFilter;
	
	static {
		ColorMatrix cm = new ColorMatrix(); 
		cm.setSaturation(0);
		grayscaleFilter = new ColorMatrixColorFilter(cm);
	}
	
	public static void applyGrayscale(Drawable drawable) {
		if (drawable != null) {
			drawable.setColorFilter(grayscaleFilter);
		}
	}
	
	/**
	 * Returns false when compression fails or an exception is thrown. The stream is closed in every case.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
		boolean res = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			// Quality ranges from 0 to 100 and is ignored by lossless formats such as PNG.
			res = bitmap.compress(format, quality, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			SizeFormatter.closeQuietly(fos);
		}
		return res;
	}
}
