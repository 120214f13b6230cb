package com.pelvorix.android.ui.topclassify;

import android.content.Context;

import java.util.ArrayList;

public class BookClassify extends ClassifyBase {
	public BookClassify(String title, Context context) {
		super(title, context);
	}

	@Override
	public void loadItems() {
		// The list must exist before adding, because addItem silently drops items while the list
		// is null.
		items = new ArrayList<ClassifyItem>();
		// The last argument is the sort index, so this category uses 0, 3 and 4.
		addItem(new ClassifyItem(bookUrl, 2130837864, 2131362191, 0));
		addItem(new ClassifyItem(docUrl, 2130837858, 2131362190, 3));
		addItem(new ClassifyItem(moreUrl, 2130837863,
				2131362195, 4));
	}

	@Override
	public String getTitle() {
		return this.context.getResources().getString(2131362101);
	}

	@Override
	protected int getType() {
		return 0;
	}
}
