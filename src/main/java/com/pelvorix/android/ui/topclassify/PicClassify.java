package com.pelvorix.android.ui.topclassify;

import android.content.Context;

import com.pelvorix.android.pop.R;

import java.util.ArrayList;

public class PicClassify extends ClassifyBase {
	public PicClassify(String title, Context context) {
		super(title, context);
	}

	@Override
	public void loadItems() {
		items = new ArrayList<ClassifyItem>();
		addItem(new ClassifyItem(picUrl, R.drawable.classify_pictures, R.string.classify_pictures, 0));
	}

	@Override
	public String getTitle() {
		return getString(R.string.classify_pictures);
	}

	@Override
	protected int getType() {
		return 3;
	}
}
