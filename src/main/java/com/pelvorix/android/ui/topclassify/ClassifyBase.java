package com.pelvorix.android.ui.topclassify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A category whose items are cells of an icon and a title, four to a row; a tap opens the item's
 * path in the main window.
 */
public abstract class ClassifyBase extends ClassifyCategory {
	protected static final String bookUrl = "book://";
	protected static final String docUrl = "doc://";
	protected static final String moreUrl = "book://";
	protected static final String videoUrl = "video://";
	protected static final String musicUrl = "music://";
	protected static final String picUrl = "pic://";

	public ClassifyBase(String title, Context context) {
		super(title, context);
	}

	protected abstract int getType();

	@Override
	public List<View> getViews() {
		List<View> views = new ArrayList<View>();
		for (final ClassifyItem item : this.items) {
			View view = LayoutInflater.from(this.context).inflate(R.layout.classify_item, null);
			((ImageView) view.findViewById(R.id.classify_icon)).setImageResource(item.iconRes);
			((TextView) view.findViewById(R.id.classify_title)).setText(item.titleRes);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (FileExplorerActivity.getInstance() != null) {
						FileExplorerActivity.getInstance().openPath(item.name);
					}
				}
			});
			views.add(view);
		}
		return views;
	}

	@Override
	public int getColumnCount() {
		return 4;
	}
}
