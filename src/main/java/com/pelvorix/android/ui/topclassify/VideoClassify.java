package com.pelvorix.android.ui.topclassify;

import android.content.Context;

import com.pelvorix.android.pop.R;

import java.util.ArrayList;

public class VideoClassify extends ClassifyBase {
	public VideoClassify(String title, Context context) {
		super(title, context);
	}

	@Override
	public void loadItems() {
		items = new ArrayList<ClassifyItem>();
		addItem(new ClassifyItem(videoUrl, R.drawable.classify_video, R.string.classify_videos, 0));
	}

	@Override
	public String getTitle() {
		return getString(R.string.classify_videos);
	}

	@Override
	protected int getType() {
		return 1;
	}
}
