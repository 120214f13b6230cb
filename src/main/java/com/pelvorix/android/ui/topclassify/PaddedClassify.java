package com.pelvorix.android.ui.topclassify;

import android.content.Context;
import android.view.View;

import com.pelvorix.android.pop.R;

import java.util.ArrayList;
import java.util.List;

import app.filetask.HomeAdapter;

/**
 * The home list's classify card: the media categories in one grid, whose rows keep a padding above
 * them. The card is rebound when the home list resumes.
 */
public class PaddedClassify extends ClassifyBase {
	private HomeAdapter adapter;

	public PaddedClassify(String title, Context context, HomeAdapter adapter) {
		super(title, context);
		this.adapter = adapter;
	}

	@Override
	public void loadItems() {
		items = new ArrayList<ClassifyItem>();
		addItem(new ClassifyItem(picUrl, R.drawable.classify_pictures, R.string.classify_pictures, 0));
		addItem(new ClassifyItem(musicUrl, R.drawable.classify_music, R.string.classify_music, 1));
		addItem(new ClassifyItem(videoUrl, R.drawable.classify_video, R.string.classify_videos, 2));
		addItem(new ClassifyItem(bookUrl, R.drawable.classify_books, R.string.classify_books, 3));
	}

	@Override
	protected int getType() {
		return 4;
	}

	/** The grid's rows, as the classify card shows them. */
	public List<View> getItems() {
		return getRowLayouts();
	}

	public void resume() {
		if (this.adapter != null) {
			this.adapter.requestRefresh(1);
		}
	}

	public void release() {
		this.adapter = null;
	}
}
