/*
 * Builds the book grouping, which has three entries (books, documents and more) and a title read
 * from string resources instead of from the title passed to the constructor.
 */
package com.pelvorix.android.ui.topclassify;

import android.content.Context;

import java.util.ArrayList;
import com.pelvorix.android.pop.R;

public class BookClassify extends ClassifyBase {
	public BookClassify(String title, Context context) {
		super(title, context);
	}

	@Override
	public void loadItems() {
		// The list is replaced rather than appended to, so each call to loadItems rebuilds the
		// same three entries with no duplicates.
		items = new ArrayList<ClassifyItem>();
		addItem(new ClassifyItem(bookUrl, R.drawable.classify_books, R.string.classify_books, 0));
		addItem(new ClassifyItem(docUrl, R.drawable.classify_docs, R.string.classify_docs, 3));
		addItem(new ClassifyItem(moreUrl, R.drawable.classify_more,
				R.string.classify_more, 4));
	}

	@Override
	public String getTitle() {
		return this.context.getResources().getString(R.string.classify_title);
	}

	@Override
	protected int getType() {
		return 0;
	}
}
