package com.pelvorix.android.ui.addressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The address bar: the segments of a path drawn by a PathBarRenderer, one tap target a segment. In
 * broad mode every segment gets its own width and the bar grows to hold them all (it sits in a
 * horizontal scroll view); otherwise the segments share the bar's width.
 */
public class AdvancedAddressBar extends View {

	public interface OnAddressBarClickListener {
		void onAddressBarClick(View v, int index, int count);
	}

	public interface OnAddressBarLongClickListener {
		void onAddressBarLongClick(View v, int index, int count);
	}

	private final PathBarRenderer renderer;
	private String[] displayPaths = new String[0];
	private boolean screenSwitching;
	private OnAddressBarClickListener clickListener;
	private OnAddressBarLongClickListener longClickListener;
	private int touchIndex = -1;

	public AdvancedAddressBar(Context context) {
		this(context, null);
	}

	public AdvancedAddressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.renderer = new PathBarRenderer(context, this);
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (longClickListener != null && touchIndex >= 0) {
					longClickListener.onAddressBarLongClick(v, touchIndex, displayPaths.length);
				}
				return longClickListener != null;
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null && touchIndex >= 0) {
					clickListener.onAddressBarClick(v, touchIndex, displayPaths.length);
				}
			}
		});
	}

	public void setOnAddressBarClickListener(OnAddressBarClickListener listener) {
		this.clickListener = listener;
	}

	public void setOnAddressBarLongClickListener(OnAddressBarLongClickListener listener) {
		this.longClickListener = listener;
	}

	public void setDrawableRes(PathBarRenderer.Style style) {
		this.renderer.setStyle(style);
		invalidate();
	}

	public void setIsBroadMode(boolean broad) {
		this.renderer.setCompact(broad);
		this.renderer.setLeftAligned(broad);
		requestLayout();
	}

	// While the screen switches the bar keeps its old picture; the next paths show once it ends.
	public void setIsScreenSwitching(boolean switching) {
		this.screenSwitching = switching;
		if (!switching) {
			invalidate();
		}
	}

	public void setDisplayPaths(String[] paths) {
		this.displayPaths = paths == null ? new String[0] : paths;
		this.renderer.setTexts(this.displayPaths, 0);
		this.renderer.setSelectedIndex(this.displayPaths.length - 1);
		requestLayout();
		if (!this.screenSwitching) {
			invalidate();
		}
	}

	public void setCurrentPath(String path) {
		setDisplayPaths(new String[] {path});
	}

	public void setLoading(boolean loading) {
		this.renderer.setLoading(loading);
		invalidate();
	}

	public int getMeasureHeight() {
		return getMeasuredHeight();
	}

	// The segment under x, as the renderer draws the segments.
	private int indexAt(float x) {
		int count = Math.min(this.renderer.getVisibleCount(), this.displayPaths.length);
		if (count == 0 || getWidth() <= 0) {
			return -1;
		}
		int index = this.renderer.getIndexAt(x);
		return Math.max(0, Math.min(count - 1, index));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.touchIndex = indexAt(event.getX());
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (this.renderer.getVisibleCount() > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			setMeasuredDimension(Math.max(getMeasuredWidth(), this.renderer.getTotalWidth()), getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		this.renderer.draw(canvas);
	}
}
