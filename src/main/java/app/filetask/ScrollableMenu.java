/*
 * Wraps an IconItemList in a scroll view from an inflated layout. Top and bottom indicators show
 * the directions in which more menu content lies. The indicators change only while scrollable is
 * true. updateScrollState sets that flag from measured heights; reset hides both indicators and
 * clears it. After reset, call updateScrollState again once the content has been measured, or
 * scrolling will leave the indicators hidden.
 */
package app.filetask;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.esclasses.ESScrollView;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.theme.ThemeManager;

public class ScrollableMenu {
	private LinearLayout rootView;
	private Context context;
	private ToolbarMenu adapter;
	private ThemeManager theme;

	private ESScrollView scrollView;
	private LinearLayout container;
	private View topIndicator;
	private View bottomIndicator;

	private Drawable background;

	private boolean compact;

	/**
	 * Package-visible flag shared with the scroll listener; while it is false, the listener
	 * changes no indicator.
	 */
	boolean scrollable = false;

	public ScrollableMenu(Context context, boolean compact) {
		this.context = context;
		this.compact = compact;

		this.rootView = (LinearLayout) InflaterProvider.from(this.context).inflate(R.layout.scrollable_menu, null);
		setup();
	}

	private void setup() {
		this.theme = ThemeManager.getInstance();

		this.background = theme.getDrawable(R.drawable.analysis_popup_background);

		this.adapter = new IconItemList(this.context, this.compact);

		this.scrollView = ((ESScrollView) this.rootView.findViewById(R.id.scroll_menu_scroll));
		this.topIndicator = this.rootView.findViewById(R.id.scroll_menu_top_indicator);
		this.bottomIndicator = this.rootView.findViewById(R.id.scroll_menu_bottom_indicator);

		this.scrollView.getView();

		// The indicators show in which directions more content can be scrolled to
		this.scrollView.setOnScrollListener(new ESScrollView.OnScrollListener() {
			public void onScrolledToBottom() {
				if (ScrollableMenu.this.scrollable) {
					ScrollableMenu.this.topIndicator.setVisibility(View.VISIBLE);
					ScrollableMenu.this.bottomIndicator.setVisibility(View.INVISIBLE);
				}
			}

			public void onScrolledToTop() {
				if (ScrollableMenu.this.scrollable) {
					ScrollableMenu.this.topIndicator.setVisibility(View.INVISIBLE);
					ScrollableMenu.this.bottomIndicator.setVisibility(View.VISIBLE);
					// After the menu reaches the top, the view is moved one pixel down from the
					// very top.
					ScrollableMenu.this.scrollView.scrollTo(0, 1);
				}
			}

			public void onScrolledMiddle() {
				if (ScrollableMenu.this.scrollable) {
					ScrollableMenu.this.topIndicator.setVisibility(View.VISIBLE);
					ScrollableMenu.this.bottomIndicator.setVisibility(View.VISIBLE);
				}
			}
		});

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		this.container = ((LinearLayout) this.rootView.findViewById(R.id.scroll_menu_container));
		// The adapter's view goes into the scroll_menu_container view when the layout has one, and
		// otherwise straight into the root.
		if (this.container != null) {
			this.container.addView(this.adapter.getView(), lp);
		} else {
			this.rootView.addView(this.adapter.getView(), lp);
		}
	}

	public void reset() {
		this.rootView.setVisibility(View.VISIBLE);
		ESScrollView.resetScroll(this.scrollView, this.container);

		this.topIndicator.setVisibility(View.INVISIBLE);
		this.bottomIndicator.setVisibility(View.INVISIBLE);
		this.scrollable = false;
	}

	public void updateScrollState(Animation anim){
		// Without a container the height counts as 0, so the menu is never marked scrollable.
		// Example: content measured at 600 px in a 400 px scroll view overflows by 200 px, so it
		// becomes scrollable with only the bottom indicator shown. Both heights come from layout,
		// so this must run after measurement.
		int containerHeight = this.container != null ? this.container.getMeasuredHeight() : 0;
		if((containerHeight - this.scrollView.getHeight()) > 0){
			this.scrollable = true;
		}else{
			this.scrollable = false;
		}

		if(this.scrollable){
			this.topIndicator.setVisibility(View.INVISIBLE);
			this.bottomIndicator.setVisibility(View.VISIBLE);
		}

	}

	public ToolbarMenu getAdapter() {
		return this.adapter;
	}

	public View getView() {
		return this.rootView;
	}
}
