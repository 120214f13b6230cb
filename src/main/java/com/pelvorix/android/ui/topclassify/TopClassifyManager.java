package com.pelvorix.android.ui.topclassify;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a scheme URL to its category grouping, creating the grouping on first request and caching
 * it by the exact URL string.
 */
public class TopClassifyManager {
	private Context context;
	private Map<String, ClassifyCategory> cache = new HashMap();

	public TopClassifyManager(Context context) {
		this.context = context;
	}

	/**
	 * Case-insensitive match against five fixed URLs; a null url gives false.
	 */
	public static boolean isKnownUrl(String url) {
		return ("book://".equalsIgnoreCase(url))
				|| ("video://".equalsIgnoreCase(url))
				|| ("music://".equalsIgnoreCase(url))
				|| ("pic://".equalsIgnoreCase(url))
				|| ("gallery://local/buckets/".equalsIgnoreCase(url));
	}

	public ClassifyCategory getCategory(String url) {
		ClassifyCategory category = (ClassifyCategory) cache.get(url);

		if (category == null) {
			if (isKnownUrl(url)) {
				category = createCategory(url);
				cache.put(url, category);
			}
		}

		return category;
	}

	public ClassifyCategory createCategory(String url) {
		ClassifyCategory category = null;
		if ("video://".equalsIgnoreCase(url)) {
			category = new VideoClassify(url, context);
		} else if ("music://".equalsIgnoreCase(url)) {
			category = new MusicClassify(url, context);
		} else if ("book://".equalsIgnoreCase(url)) {
			category = new BookClassify(url, context);
		} else if (("pic://".equalsIgnoreCase(url))
				|| ("gallery://local/buckets/".equalsIgnoreCase(url))) {
			category = new PicClassify(url, context);
		}
		return category;
	}
}
