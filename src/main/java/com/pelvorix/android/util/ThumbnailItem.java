/*
 * A plain mutable holder for one thumbnail row's text, path, bitmap and flags; selected starts
 * false and the rest start at Java defaults.
 */
package com.pelvorix.android.util;

import android.graphics.Bitmap;

public class ThumbnailItem {
	public String title;
	public String path;
	public String summary;
	public String subtitle;
	public Bitmap thumbnail;
	public boolean enabled;
	public boolean visible;
	public boolean selected = false;
	public int sortOrder;
	public int type;
	public String key;
	public String extra;
}
