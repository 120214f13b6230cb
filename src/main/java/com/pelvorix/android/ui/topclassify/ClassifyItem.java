package com.pelvorix.android.ui.topclassify;

/**
 * Mutable holder of one grid entry, with its name, target url, icon and title resources, sort
 * index and an optional stat badge.
 */
public class ClassifyItem {
	public String name;
	public String url;
	public int iconRes;
	public int titleRes;
	public Object tag;
	public boolean visible = true;
	public ClassifyStatsLoader.StatItem stat;
	public int sortIndex;
	public int extra;

	/**
	 * The first argument is stored in name, not url, so url stays null with both resource-based
	 * constructors.
	 */
	public ClassifyItem(String url, int iconRes, int titleRes) {
		this.name = url;
		this.iconRes = iconRes;
		this.titleRes = titleRes;
	}

	public ClassifyItem(String url, int iconRes, int titleRes, int sortIndex) {
		this.name = url;
		this.iconRes = iconRes;
		this.titleRes = titleRes;
		this.sortIndex = sortIndex;
	}

	/**
	 * Here the second argument becomes url and no resources are set, so iconRes and titleRes stay
	 * 0.
	 */
	public ClassifyItem(String url, String path) {
		this.name = url;
		this.url = path;
	}
}
