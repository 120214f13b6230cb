package com.pelvorix.android.ui.topclassify;

import android.content.Context;

import com.pelvorix.android.pop.R;

import java.util.ArrayList;

public class MusicClassify extends ClassifyBase {
	public MusicClassify(String title, Context context) {
		super(title, context);
	}

	@Override
	public void loadItems() {
		items = new ArrayList<ClassifyItem>();
		addItem(new ClassifyItem(musicUrl, R.drawable.classify_music, R.string.classify_music, 0));
	}

	@Override
	public String getTitle() {
		return getString(R.string.classify_music);
	}

	@Override
	protected int getType() {
		return 2;
	}
}
