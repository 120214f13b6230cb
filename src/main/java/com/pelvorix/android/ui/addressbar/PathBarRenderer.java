/*
 * Draws the address bar's path items into the canvas of an AdvancedAddressBar, which also supplies
 * the size and serves as the loading icon's callback. setTexts records the new path and how it
 * changed. Then draw either paints the items at rest, slides them one step left or right, or
 * stretches them between two item counts, reading the clock each frame and calling postInvalidate
 * until 500 ms pass. setRows and drawRows instead slide one set of rows off while another comes
 * in. Both draw paths end with the background drawable, the menu icon and the loading icon; a
 * start or stop requested by setLoading is carried out on the next draw.
 */
package com.pelvorix.android.ui.addressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.SystemInfo;
import com.pelvorix.android.ui.theme.ThemeManager;

import app.filetask.DensityUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Draws the path segments, separators, menu icon and loading icon of the address bar.
 */
public class PathBarRenderer {

	/**
	 * Values that replace the built-in resources; the constructor copies backgrounds, the
	 * separator flag and padding, while separator is only taken over by setStyle, and textColorRes
	 * is resolved through ThemeManager in initPaint.
	 */
	public static class Style {
		public int textColorRes;
		public Drawable normalBackground;
		public Drawable selectedBackground;
		public boolean showSeparators = true;
		public int padding = 0;
		public Drawable separator;
	}

	private Drawable normalBackground;
	private Drawable selectedBackground;
	private Drawable arrowDrawable;
	private Drawable menuIconDrawable;
	private AdvancedAddressBar indicator;
	private Drawable bgDrawable;
	/**
	 * Item width in dp for compact mode, converted once to itemWidth; the compact width formula
	 * and getTotalWidth multiply it by visibleCount.
	 */
	private final int defaultSize = 100;
	int itemWidth;

	private Drawable loadingIcon;

	private boolean leftAligned = false;

	/**
	 * In compact mode items split itemWidth * visibleCount instead of the bar width, visibleCount
	 * is not capped at 2, and neither the background nor the menu icon is drawn.
	 */
	private boolean compact = false;
	private boolean loading;
	private int smallMargin;
	private int loadingSize;
	private int edgeMargin;

	Style style = null;
	/**
	 * Requests set by setLoading and consumed by the next draw or drawRows, which starts or stops
	 * the icon if it is Animatable and then clears the flag.
	 */
	private boolean startAnimation = false;
	private boolean stopAnimation = false;

	private String[] texts;
	private int gap;
	private int direction = 0;// -1-->prev,1-->next;0-->none;
	private long animStartTime;
	private int animDuration = 500;
	private boolean animating = false;
	private AccelerateDecelerateInterpolator interpolator;
	/**
	 * What draw shows during an animation: for a slide, the current items plus the incoming one
	 * (visibleCount + 1 slots); for a count change, the previous array.
	 */
	private String[] oldTexts;
	private Drawable separator;
	private Context context;
	boolean showSeparators = true;
	private int selectedIndex;
	private int padding;
	private TextPaint textPaint;
	/**
	 * Zero until setStyle sets it to 14 dp; subtracted from every item width in drawItems and
	 * getIndexAt.
	 */
	private int separatorPadding = 0;

	/**
	 * Length of the latest texts, capped at 2 unless compact; the available width is divided by
	 * it.
	 */
	private int visibleCount = 1;
	/**
	 * Layouts keyed by the unshortened text only, so a layout keeps the width and alignment of the
	 * draw that built it until clearCache runs.
	 */
	private HashMap<String, Layout> layoutCache;

	private List<String> oldRows;
	private List<String> newRows;
	private float rowOffset;

	public PathBarRenderer(Context context, AdvancedAddressBar bar) {
		this(context, bar, null);
	}

	public PathBarRenderer(Context context, AdvancedAddressBar bar, Style style) {
		this.context = context;
		this.indicator = bar;
		this.style = style;

		if (style != null) {
			this.normalBackground = style.normalBackground;
			this.selectedBackground = style.selectedBackground;
			this.showSeparators = style.showSeparators;
			this.padding = style.padding;
		} else {
			// Without a style, separators stay on and padding is 8 dp.
			this.normalBackground = context.getResources().getDrawable(R.drawable.ic_title_path_item_bg);
			this.selectedBackground = context.getResources().getDrawable(R.drawable.ic_title_path_selected_item_bg);
			this.padding = DensityUtil.dpToPx(context, 8.0f);
		}
		this.bgDrawable = context.getResources().getDrawable(R.drawable.widget_path_background);
		this.menuIconDrawable = context.getResources().getDrawable(R.drawable.ic_title_path_menu);
		
		// Before API 14 the loading icon is rotated by hand
		if (SystemInfo.getSdkInt() < 14) {
			this.loadingIcon = new RotatingDrawable(context.getResources().getDrawable(R.drawable.icon_refreshing), 0.5f,
				0.5f);
		}
		else {
			// noinspection deprecation
			this.loadingIcon = context.getResources().getDrawable(R.drawable.icon_loadinged);
		}
		
		this.arrowDrawable = context.getResources().getDrawable(R.drawable.ic_title_path_next);
		// The bar becomes the icon's callback, so invalidateSelf and scheduleSelf calls from the
		// icon, as RotatingDrawable makes them, reach the view.
		loadingIcon.setCallback(indicator);
		this.gap = DensityUtil.dpToPx(context, 1.0f);

		smallMargin = DensityUtil.dpToPx(context, 4.0f);
		edgeMargin = DensityUtil.dpToPx(context, 6.0f);
		loadingSize = DensityUtil.dpToPx(context, 18.0f);

		interpolator = new AccelerateDecelerateInterpolator();

		layoutCache = new HashMap<String, Layout>();

		initPaint(context);
		itemWidth = DensityUtil.dpToPx(context, defaultSize);
	}

	private void initPaint(Context context) {
		textPaint = new TextPaint();
		if (style != null) {
			textPaint.setColor(ThemeManager.getInstance().getColor(style.textColorRes));
		} else {
			textPaint.setColor(ThemeManager.getInstance().getColor(R.color.title_path_text));
		}
		textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.title_path_font_size));
		textPaint.setAntiAlias(true);
		textPaint.setDither(true);

	}

	private void drawDrawable(Canvas canvas, Drawable d, int l, int t, int r, int b) {
		d.setBounds(l, t, r, b);
		d.draw(canvas);
	}

	/**
	 * Estimates how many characters fit by scaling the length by available / full width, then
	 * drops one character at a time until the text plus an ellipsis is narrower than available.
	 * Example: 20 characters 200 px wide in 100 px first tries 10 characters plus the ellipsis. If
	 * not even one character fits, the loop ends at zero and the full text is returned.
	 */
	private String ellipsize(String text, int available) {

		float textWidth = StaticLayout.getDesiredWidth(text, textPaint);
		int estChars = (int) (text.length() * available / textWidth);
		String ellipsizedText = null;
		while (estChars > 0) {
			ellipsizedText = text.substring(0, estChars) + "…";
			textWidth = StaticLayout.getDesiredWidth(ellipsizedText, textPaint);
			if (textWidth < available) {
				return ellipsizedText;
			}
			estChars--;
		}
		return text;
	}

	/**
	 * Text wider than r - l is ellipsized before its layout is built at that width; the layout is
	 * then reused for the same text on later calls, whatever their width, and drawn translated to
	 * (l, t).
	 */
	private void drawText(Canvas canvas, String text, int l, int t, int r, int b, int i) {
		int available = r - l;
		Layout surake = layoutCache.get(text);
		if (surake == null) {
			String ellipsizedText = text;
			if (StaticLayout.getDesiredWidth(text, textPaint) > available) {
				ellipsizedText = ellipsize(text, available);
			}

			Alignment align;
			if (leftAligned) {
				// The enum is looked up by name; where it has no ALIGN_LEFT constant, valueOf
				// throws and ALIGN_NORMAL is used instead.
				try {
					align = Alignment.valueOf("ALIGN_LEFT");
				} catch (Exception e) {
					e.printStackTrace();
					align = Alignment.ALIGN_NORMAL;
				}
			} else {
				align = Alignment.ALIGN_CENTER;
			}

			surake = new StaticLayout(ellipsizedText, textPaint, available, align, 1.0f, 0, false);
			layoutCache.put(text, surake);
		}
		canvas.save();
		canvas.translate(l, t);
		surake.draw(canvas);
		canvas.restore();
	}

	/**
	 * Lays the old rows across the bar and places the new rows directly after them, shifting both
	 * by offset times (bar width + gap + padding). Offset 0 shows only the old rows; at -1 the old
	 * rows end at -gap and the new rows start at -padding, filling the bar. Each set splits the
	 * bar by its own count, as drawItems does when not compact.
	 */
	private void drawTwoRows(Canvas canvas, List<String> oldRows, List<String> newRows, float offset) {
		int oldCount = oldRows.size();
		int newCount = newRows.size();

		int oldWidth = (int) ((indicator.getWidth() - (oldCount - 1) * (gap - padding) + 2 * padding) / oldCount);
		int newWidth = (int) ((indicator.getWidth() - (newCount - 1) * (gap - padding) + 2 * padding) / newCount);

		int h = Math.round(textPaint.getFontMetricsInt(null));
		int y = (indicator.getMeasureHeight() - h) / 2;

		Drawable temp;
		int temp_l = (int) ((indicator.getWidth() + this.gap + this.padding) * offset);
		int l, t, r, b;
		l = -this.padding + temp_l;
		t = 0;
		for (int i = 0; i < oldCount; i++) {
			String text = oldRows.get(i);

			r = l + oldWidth;
			b = indicator.getMeasureHeight();
			if (selectedIndex == i && !animating) {
				temp = selectedBackground;
			} else {
				temp = normalBackground;
			}
			drawDrawable(canvas, temp, l, t, r, b);
			drawText(canvas, text, l + this.padding, y, r - this.padding, indicator.getMeasureHeight(), i);

			// The arrow is drawn after every old row, including the last, whose right edge meets
			// the first new row.
			if (!leftAligned && showSeparators) {
				temp = arrowDrawable;
				int temp_t = (int) ((indicator.getMeasureHeight() - temp.getIntrinsicHeight()) / 2);

				drawDrawable(canvas, temp, r - temp.getIntrinsicWidth(), temp_t, r,
						(indicator.getMeasureHeight() + temp.getIntrinsicHeight()) / 2);

			}

			// prepare for next
			l = r - this.padding + this.gap;
		}
		for (int i = 0; i < newCount; i++) {
			String text = newRows.get(i);

			r = l + newWidth;
			b = indicator.getMeasureHeight();
			if (selectedIndex == i && !animating) {
				temp = selectedBackground;
			} else {
				temp = normalBackground;
			}
			drawDrawable(canvas, temp, l, t, r, b);
			drawText(canvas, text, l + this.padding, y, r - this.padding, indicator.getMeasureHeight(), i);

			if (i != newCount - 1) {
				if (!leftAligned && showSeparators) {
					temp = arrowDrawable;
					int temp_t = (int) ((indicator.getMeasureHeight() - temp.getIntrinsicHeight()) / 2);
					drawDrawable(canvas, temp, r - temp.getIntrinsicWidth(), temp_t, r,
							(indicator.getMeasureHeight() + temp.getIntrinsicHeight()) / 2);
				}

			}

			// prepare for next
			l = r - this.padding + this.gap;
		}
	}

	/**
	 * Draws the items at rest, or shifted by offset, which is 0 at rest and lies between 0 and -1
	 * during a slide.
	 */
	private void drawItems(Canvas canvas, String[] texts, float offset) {
		int h = Math.round(textPaint.getFontMetricsInt(null));
		// Item drawing is skipped for heights above 1000 px; draw still paints the background and
		// icons.
		if (indicator.getMeasureHeight() > 1000) {
			return;
		}
		int y = (indicator.getMeasureHeight() - h) / 2;
		int width = 0;
		if (compact) {
			// Compact items share itemWidth * visibleCount plus one padding instead of the bar
			// width, so the row can be narrower than the bar.
			width = (int) ((itemWidth * this.getVisibleCount() - (visibleCount - 1) * (gap - padding) + padding) / visibleCount);
			width -= separatorPadding;
		} else {
			// Example: width 400, gap 2, padding 16 and 2 items give (400 + 14 + 32) / 2 = 223
			// each; the items span -16..207 and 193..416, overlapping by 14 and reaching 16 past
			// each edge.
			width = (int) ((indicator.getWidth() - (visibleCount - 1) * (gap - padding) + 2 * padding) / visibleCount);
			width -= separatorPadding;
		}
		Drawable temp;
		// At offset -1 the row moves left by width - gap - padding, about one item step, bringing
		// item 1 into the first slot.
		int temp_l = (int) ((width - this.gap - this.padding) * offset);
		int l, t, r, b;
		l = -this.padding + temp_l;
		t = 0;
		for (int i = 0; i < texts.length; i++) {
			String text = texts[i];
			r = l + width;
			b = indicator.getMeasureHeight();
			if (selectedIndex == i && !animating) {
				temp = selectedBackground;
			} else {
				temp = normalBackground;
			}
			drawDrawable(canvas, temp, l, t, r, b);
			drawText(canvas, text, l + this.padding, y, r - this.padding, indicator.getMeasureHeight(), i);
			
			if (i != texts.length - 1) { 

				// Without arrows, a separator drawable sits just past each item's right edge,
				// vertically centred, and the next item starts that much further right.
				if (!showSeparators) {
					temp = separator;
					int temp_t = (int) ((indicator.getMeasureHeight() - temp.getIntrinsicHeight()) / 2);

					drawDrawable(canvas, temp, r, temp_t,
							r + temp.getIntrinsicWidth(), temp_t + temp.getIntrinsicHeight());

				}
			}

			// prepare for next
			if (showSeparators) {
				// The next item starts padding before this one ends, plus gap, so neighbouring
				// backgrounds overlap by padding - gap.
				l = r - this.padding + this.gap;
			} else {
				l = r - this.padding + this.gap + separator.getIntrinsicWidth();
			}
			
			if (i != texts.length - 1) {

				// The arrow sits inside the right end of the item; the last item gets none.
				if (showSeparators) {
					temp = arrowDrawable;
					int temp_t = (int) ((indicator.getMeasureHeight() - temp.getIntrinsicHeight()) / 2);
					drawDrawable(canvas, temp, r - temp.getIntrinsicWidth(), temp_t,
							r, (indicator.getMeasureHeight() + temp.getIntrinsicHeight()) / 2);
				}				
				
			}			
		}
	}

	/**
	 * Used while the item count changes without a slide. Every item has the same width, moving
	 * linearly from the old count's width to the new count's as offset goes from 0 to 1.
	 * max(oldCount, newCount) items are read from texts, which draw passes as the longer array.
	 * Only the normal background is used, and text spans the whole item without a padding inset.
	 */
	private void drawSplit(Canvas canvas, String[] texts, int oldCount, int newCount, float offset) {
		int oldWidth = (int) ((indicator.getWidth() - (oldCount - 1) * (gap - padding) + 2 * padding) / oldCount);
		int newWidth = (int) ((indicator.getWidth() - (newCount - 1) * (gap - padding) + 2 * padding) / newCount);

		int count = Math.max(oldCount, newCount);
		// Example: going from 1 item (432 with the numbers in drawItems) to 2 (223), offset 0.5
		// gives 432 - 209 * 0.5 = 327.5, cast to 327.
		int width = (int) (oldWidth - (oldWidth - newWidth) * offset);

		int h = Math.round(textPaint.getFontMetricsInt(null));
		int y = (indicator.getMeasureHeight() - h) / 2;

		Drawable temp;
		int l, t, r, b;
		l = 0 - this.padding;
		t = 0;
		for (int i = 0; i < count; i++) {
			String text = texts[i];
			r = l + width;
			b = indicator.getMeasureHeight();
			temp = normalBackground;

			drawDrawable(canvas, temp, l, t, r, b);
			drawText(canvas, text, l, y, r, indicator.getMeasureHeight(), i);

			// prepare for next
			l = r - this.padding + this.gap;

		}
	}

	/**
	 * Pinned to the bottom-right corner, smallMargin in from both edges.
	 */
	private void drawMenuIcon(Canvas canvas) {
		if (!compact) {
			drawDrawable(canvas, menuIconDrawable, indicator.getWidth() - smallMargin
					- menuIconDrawable.getIntrinsicWidth(), indicator.getMeasureHeight() - smallMargin
					- menuIconDrawable.getIntrinsicHeight(), indicator.getWidth() - smallMargin,
					indicator.getMeasureHeight() - smallMargin);
		}
	}

	/**
	 * A square of loadingSize, vertically centred, edgeMargin from the right edge.
	 */
	private void drawLoadingIcon(Canvas canvas) {

		drawDrawable(canvas, loadingIcon, indicator.getWidth() - edgeMargin - loadingSize,
				(indicator.getMeasureHeight() - loadingSize) / 2, indicator.getWidth() - edgeMargin,
				(indicator.getMeasureHeight() + loadingSize) / 2);

	}

	private void drawBackground(Canvas canvas) {
		drawDrawable(canvas, bgDrawable, 0, 0, indicator.getWidth(), indicator.getMeasureHeight());
	}

	private void resetAnimation() {
		animating = false;
		animStartTime = -1;
	}

	public int getVisibleCount() {
		return this.visibleCount;
	}

	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}

	public void draw(Canvas canvas) {
		String[] texts = this.texts;
		if (this.texts == null) {
			texts = new String[1];
			texts[0] = "";
		}

		boolean isAnimating = false;
		float offset = 0;
		if (animating) {
			// animStartTime is -1 after setTexts, so the clock starts on the first frame drawn
			// after the change.
			if (animStartTime == -1) {
				animStartTime = System.currentTimeMillis();
			}
			long duration = System.currentTimeMillis() - animStartTime;

			// Once 500 ms pass the animation ends, this frame draws this.texts at rest, and
			// postInvalidate below is no longer called.
			if (duration > animDuration) {
				resetAnimation();
			} else {
				texts = oldTexts;
				float rate = (float) duration * 1.0f / animDuration;
				float current = interpolator.getInterpolation(rate);
				offset = current;

				// Slide back: oldTexts has the new first item in front of the current ones, so
				// drawing starts one step left (offset -1) and eases to 0, moving items right.
				// Slide forward: oldTexts ends with the new item, and offset eases from 0 to -1,
				// moving items left.
				if (this.direction == -1) {
					offset = -1 * (1 - current);
				} else if (this.direction == 1) {
					offset = 0 - current;
				} else {
					// With no slide, a count change switches to drawSplit, where offset runs from
					// 0 to 1.
					if (this.texts.length != oldTexts.length) {
						isAnimating = true;
					}
				}
			}

		} else {
			offset = 0.0f;
		}

		if (!isAnimating) {
			if (this.direction == 0) {
				offset = 0;
			}
			drawItems(canvas, texts, offset); // Draw each displayed path
		} else {

			// drawSplit indexes up to the larger count, so the longer array is passed; when
			// shrinking, the old array's first slot is overwritten with the new first text.
			String[] shownTexts = this.texts;
			if (oldTexts.length > this.texts.length) {
				shownTexts = oldTexts;
				oldTexts[0] = this.texts[0];
			}

			drawSplit(canvas, shownTexts, oldTexts.length, this.texts.length, offset); // Draw each displayed path
		}
		// The background is painted after the items, so it lies over them.
		if (!this.compact) {
			drawBackground(canvas);
		}
		drawMenuIcon(canvas);
		Animatable a = null;
		if (loading) {

			if (startAnimation) {
				if (loadingIcon instanceof Animatable) {
					a = (Animatable) loadingIcon;
				}
				if (a != null) {
					a.start();
				}

				startAnimation = false;

			}

			drawLoadingIcon(canvas);
		}

		// A stop request runs even though loading is already false, which is the state
		// setLoading(false) leaves.
		if (stopAnimation) {
			if (loadingIcon instanceof Animatable) {
				a = (Animatable) loadingIcon;
			}
			if (a != null) {
				a.stop();
			}

			stopAnimation = false;
		}

		// Keeps frames coming until resetAnimation clears animating.
		if (animating) {
			indicator.postInvalidate();
		}

	}

	/**
	 * Unlike the constructor, this also takes the separator drawable, sets separatorPadding to 14
	 * dp and builds a new text paint with the style's colour.
	 */
	public void setStyle(Style style) {
		this.style = style;
		this.normalBackground = style.normalBackground;
		this.selectedBackground = style.selectedBackground;
		this.showSeparators = style.showSeparators;
		this.padding = style.padding;
		this.separator = style.separator;
		this.separatorPadding = DensityUtil.dpToPx(context, 14.0f);
		initPaint(context);
	}

	/**
	 * Only stores the rows; drawRows maps rowOffset to a drawing offset.
	 */
	public void setRows(List<String> oldRows, List<String> newRows, float rowOffset) {
		this.oldRows = oldRows;
		this.newRows = newRows;
		this.rowOffset = rowOffset;

	}

	public void setLoading(boolean loading) {
		this.loading = loading;

		if (loading) {
			startAnimation = true;
			stopAnimation = false;
		} else {
			stopAnimation = true;
			startAnimation = false;
		}

	}

	/**
	 * A slide (direction 1 or -1) copies the current array into oldTexts, which has visibleCount +
	 * 1 slots, so the current array must hold no more than visibleCount items; the incoming item
	 * is added at the end or at the front.
	 */
	public void setTexts(String[] newTexts, int direction) {
		this.direction = direction;

		if (this.direction == 1) {
			this.oldTexts = new String[visibleCount + 1];
			int i = 0;
			for (i = 0; i < this.texts.length; i++) {
				oldTexts[i] = this.texts[i];
			}
			oldTexts[i] = newTexts[newTexts.length - 1];
			animating = true;

			// A count change cancels the slide; the block below then replaces oldTexts with the
			// previous array and drawSplit animates instead.
			if (this.texts.length != newTexts.length) {
				this.direction = 0;
			}

		} else if (this.direction == -1) {// prev
			this.oldTexts = new String[visibleCount + 1];
			oldTexts[0] = newTexts[0];
			for (int i = 0; i < this.texts.length; i++) {
				oldTexts[i + 1] = this.texts[i];
			}
			animating = true;

			if (this.texts.length != newTexts.length) {
				this.direction = 0;
			}
		}

		if (this.direction == 0) {
			if (this.texts != null && this.texts.length != newTexts.length) {
				animating = true;
			}
			this.oldTexts = this.texts;
		}
		this.texts = newTexts;

		
		// With the cap, a non-compact bar lays out two slots even when more texts are passed.
		visibleCount = this.texts.length;
		if (!compact) {
			if (visibleCount > 2) {
				visibleCount = 2;
			}
		}
		animStartTime = -1;
	}

	/**
	 * The item that drawItems draws at x when at rest: the items share one width, each starting
	 * one step after the one before, the first at -padding.
	 */
	int getIndexAt(float x) {
		// With the numbers in drawItems (width 223, padding 16, gap 2, arrows on), the step is
		// 209, so x = 200 gives floor(216 / 209) = 1.
		int width = compact ? (itemWidth * visibleCount - (visibleCount - 1) * (gap - padding) + padding) / visibleCount
				: (indicator.getWidth() - (visibleCount - 1) * (gap - padding) + 2 * padding) / visibleCount;
		int step = width - separatorPadding - this.padding + this.gap + (showSeparators ? 0 : separator.getIntrinsicWidth());
		return (int) Math.floor((x + this.padding) / step);
	}

	public int getTotalWidth() {
		return itemWidth * this.getVisibleCount() + DensityUtil.dpToPx(context, 10.0f);
	}

	/**
	 * A positive rowOffset r maps to -r and any other value to -1 - r, so 0.25 gives -0.25 (mostly
	 * old rows) and -0.25 gives -0.75 (mostly new rows). No clock is read and postInvalidate is
	 * never called here, so redrawing as rowOffset changes is left to the caller.
	 */
	public void drawRows(Canvas canvas) {
		float current = 0;
		if (rowOffset > 0) {
			current = 0 - rowOffset;
		} else {
			current = -1 - rowOffset;
		}

		drawTwoRows(canvas, oldRows, newRows, current);
		if (!compact) {
			drawBackground(canvas);
		}
		drawMenuIcon(canvas);
		Animatable a = null;
		if (loading) {

			if (startAnimation) {
				if (loadingIcon instanceof Animatable) {
					a = (Animatable) loadingIcon;
				}
				if (a != null) {
					a.start();
				}

				startAnimation = false;

			}

			drawLoadingIcon(canvas);
		}

		if (stopAnimation) {
			if (loadingIcon instanceof Animatable) {
				a = (Animatable) loadingIcon;
			}
			if (a != null) {
				a.stop();
			}

			stopAnimation = false;
		}

	}

	/**
	 * Cached layouts are cleared because each one fixes its alignment when it is built.
	 */
	public void setLeftAligned(boolean flag) {
		this.leftAligned = flag;
		this.clearCache();
	}

	/**
	 * visibleCount keeps its current cap until the next setTexts.
	 */
	public void setCompact(boolean flag) {
		this.compact = flag;
	}

	public boolean isAnimating() {
		return animating;
	}

	public boolean isLoading() {
		return loading;
	}

	public Drawable getLoadingIcon() {
		return loadingIcon;
	}

	public void clearCache() {
		layoutCache.clear();
	}
}
