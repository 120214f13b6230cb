/*
 * Base for a titled grouping of entries shown as a grid. The constructor runs onInit and then
 * loadItems, which fills items through addItem. getRowLayouts then takes the subclass's getViews
 * and splits them into horizontal rows of getColumnCount cells each.
 */
package com.pelvorix.android.ui.topclassify;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import com.pelvorix.android.pop.R;

public abstract class ClassifyCategory {
	protected List<ClassifyItem> items = null;
	protected Context context;
	protected String title;

	/**
	 * Because onInit and loadItems run inside this constructor, subclass overrides execute before
	 * the subclass's own field initializers, so they must not depend on those fields.
	 */
	public ClassifyCategory(String title, Context context) {
		this.context = context;
		this.title = title;
		onInit();
		loadItems();
	}

	protected String getString(int resId) {
		String tmp = "";
		if (context != null) {
			tmp = context.getString(resId);
		}
		return tmp;
	}

	public abstract void loadItems();

	/**
	 * The item is dropped without error while items is still null, so loadItems must create the
	 * list before adding to it.
	 */
	public void addItem(ClassifyItem item) {
		if (this.items != null) {
			this.items.add(item);
		}
	}

	protected void addItem(String url, int iconRes, int titleRes, int sortIndex) {
		if (this.items != null) {
			ClassifyItem item = new ClassifyItem(url, iconRes, titleRes,
					sortIndex);
			this.items.add(item);
		}
	}

	public String getTitle() {
		return "";
	}

	protected void onInit() {
	}

	public abstract List<View> getViews();

	public abstract int getColumnCount();

	/**
	 * Returns null, not an empty list, when there are no views. For example, 7 views in 3 columns
	 * give rowCount (7-1)/3+1 = 3 and rem 1, so fillCount is 2 and the last row gets two filler
	 * cells.
	 */
	public List<View> getRowLayouts() {
		List<View> rows = null;

		List<View> views = getViews();
		int itemCount = views.size();
		if ((views != null) && (itemCount > 0)) {
			rows = new ArrayList<View>();

			int rowCount = (itemCount - 1) / getColumnCount() + 1;
			int rem = itemCount % getColumnCount();
			int fillCount = 0;
			if (rem != 0) {
				fillCount = getColumnCount() - rem;
			}

			for (int i = 0; i < rowCount; i++) {
				LinearLayout ll = new LinearLayout(context);
				if ((this instanceof PaddedClassify)) {
					ll.setPadding(
							0,
							context.getResources().getDimensionPixelSize(
									R.dimen.classify_row_padding), 0, 0);
				}
				ll.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// With several columns, each cell gets width 0 and weight 1 (-2 is WRAP_CONTENT),
				// so the cells share the row width equally.
				if (getColumnCount() > 1) {
					lp = new LinearLayout.LayoutParams(0, -2, 1.0F);
				}
				// Row i takes indexes i*cols through (i+1)*cols-1, capped at itemCount.
				for (int j = i * getColumnCount(); j < itemCount; j++) {
					if (j < (i + 1) * getColumnCount()) {
						ll.addView((View) views.get(j), lp);
					}
				}
				// pad the last row with empty cells so the columns stay aligned
				if ((i == rowCount - 1) && (fillCount != 0)) {
					for (int k = 0; k < fillCount; k++) {
						ll.addView(new View(context),
								new LinearLayout.LayoutParams(0, 1, 1.0F));
					}
				}
				rows.add(ll);
			}
		}
		return rows;
	}
}
