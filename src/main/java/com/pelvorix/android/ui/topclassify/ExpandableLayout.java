package com.pelvorix.android.ui.topclassify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Rows of which the first two show and the rest show once expanded; a switcher arrow points the
 * way the next toggle goes.
 */
public class ExpandableLayout extends LinearLayout {
	private static final int SHOWN_ROWS = 2;
	private boolean expanded;
	private ImageView switcher;

	public ExpandableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setSwitcher(ImageView switcher) {
		this.switcher = switcher;
	}

	public void setShowViews(List<View> views) {
		removeAllViews();
		if (views != null) {
			for (View view : views) {
				if (view.getParent() instanceof ViewGroup) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				addView(view);
			}
		}
		apply();
	}

	public void toggle() {
		expanded = !expanded;
		apply();
	}

	public boolean isExpanded() {
		return expanded;
	}

	private void apply() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(expanded || i < SHOWN_ROWS ? VISIBLE : GONE);
		}
		if (switcher != null) {
			switcher.setRotation(expanded ? 180 : 0);
		}
	}
}
