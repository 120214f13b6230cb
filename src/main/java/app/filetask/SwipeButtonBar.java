/*
 * Lays out menu items in a centered horizontal LinearLayout and watches touches passing to them
 * for horizontal swipes. A press records its start point; a move that is mostly horizontal and
 * longer than the threshold cancels the children's gesture and fires onSwipeLeft or onSwipeRight
 * once per gesture. Subclasses opt in through canSwipe and fill the empty hooks.
 */
package app.filetask;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SwipeButtonBar {

	protected Context context;
	protected ViewGroup container;

	protected boolean showText;
	protected boolean isTablet;

	protected ThemeManager theme;
	protected int tintColor = 0;

	protected List<ListMenuItem> items = new LinkedList<ListMenuItem>();

	protected SwipeButtonBar(final Context context, boolean showText) {
		this.context = context;
		this.showText = showText;
		isTablet = DeviceUtils.isTablet(context);
		theme = ThemeManager.getInstance();
		swipeEnabled = true;
		// a horizontal move of a fifth of the screen width counts as a swipe
		swipeThreshold = context.getResources().getDisplayMetrics().widthPixels/5;

		items = new ArrayList<ListMenuItem>();

		container = new LinearLayout(context) {
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				try {
					// With swipes disabled the bar intercepts every touch, so its items receive no
					// events.
					if(!swipeEnabled) {
						return true;
					}
					
					if(canSwipe()) {
						if (ev.getAction() == MotionEvent.ACTION_DOWN) {
							downX = (int) ev.getX();
							downY = (int) ev.getY();
							swiped = false;
						} else if (ev.getAction() == MotionEvent.ACTION_UP) {
							// After a swipe the release is intercepted too, so no item sees it as
							// a click.
							if(swiped) {
								return swiped;
							}
						} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
							int diffX = (int)(ev.getX()-downX);
							int diffY = (int)(ev.getY()-downY);
							// For example, with 1080 pixel width the threshold is 216; moving by
							// (-250, 40) calls onSwipeLeft.
							if(Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > swipeThreshold && !swiped) {
								// cancel the gesture for the children before handling the swipe
								ev.setAction(MotionEvent.ACTION_CANCEL);
								dispatchTouchEvent(ev);
								if(diffX < 0) {
									onSwipeLeft();
								} else {
									onSwipeRight();
								}
								swiped = true;
								return true;
							}
						}
					}
	
				} catch (Throwable e) {
					e.printStackTrace();
				}
				return super.onInterceptTouchEvent(ev);
			}
		};
		((LinearLayout) container).setOrientation(LinearLayout.HORIZONTAL);
		((LinearLayout) container).setGravity(Gravity.CENTER);
	}
	
	public View getView() {
		return container;
	}
	
	public ListMenuItem getItem(int position) {
		try {
			// An out-of-range position yields null instead of throwing.
			return items.get(position);
		} catch (Exception e) {
			return null;
		}
	}

	public void setSwipeEnabled(boolean enabled) {
		swipeEnabled = enabled;
	}
	
	public void setTintColor(int color) {
		tintColor  = color;
		// A color of 0 is stored but leaves icons unchanged.
		if(tintColor != 0) {
			for(ListMenuItem item: items) {
				Drawable icon = item.getIcon();
				if(icon != null) {
					item.applyIcon(DensityUtil.tint(icon, tintColor));
				}
			}
		}
	}

	protected boolean canSwipe() {
		// Returning false here means no swipe is ever detected unless a subclass overrides it.
		return false;
	}

	public void onThemeChanged() {

	}
	
	protected void onSwipeLeft() {

	}
	protected void onSwipeRight() {

	}

	public boolean isMenuShown() {
		return false;
	}

	public boolean isExpanded() {
		return false;
	}

	private int downX, downY;
	/**
	 * Set on the first qualifying move and cleared on the next press, limiting callbacks to one
	 * per gesture.
	 */
	private boolean swiped = false;
	private int swipeThreshold;
	private boolean swipeEnabled;
}
