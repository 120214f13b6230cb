package app.filetask;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianxinos.lazyswipe.R;

/**
 * One row of two text views that share the width by weight, based on text length.
 */
public class BuzzItemSwipeLayout extends LinearLayout {
	private Context context;
	private int position;

	// textview Left and Right.
	private TextView leftView;
	private TextView rightView;

	private ViewGroup container;
	private LinearLayout itemLayout;

	private int padding;
	private int itemHeight;
	private int bottomMargin;

	public BuzzItemSwipeLayout(Context context, TextView textLeft, TextView textRight, int position) {
		super(context, null);
		setup(context, textLeft, textRight, position);
	}

	/**
	 * Only positions 1 to 3 get a color pair. Any other position keeps the views' existing colors.
	 */
	private void applyTextColors(int position) {
		switch (position) {
			case 1:
				leftView.setTextColor(Color.parseColor("#FF77D0EF"));
				rightView.setTextColor(Color.parseColor("#FFFF9D9D"));
				break;
			case 2:
				leftView.setTextColor(Color.parseColor("#FFFFB100"));
				rightView.setTextColor(Color.parseColor("#FF76E3AF"));
				break;
			case 3:
				leftView.setTextColor(Color.parseColor("#FF76E3AF"));
				rightView.setTextColor(Color.parseColor("#FF77D0EF"));
				break;

		}
	}

	private void setup(Context context, TextView textLeft, TextView textRight, int position) {
		this.context = context;
		this.position = position;
		this.leftView = textLeft;
		this.rightView = textRight;
		bottomMargin = getResources().getDimensionPixelSize(
				R.dimen.yahoo_search_buzz_item_margin_bottom_normal);

		container = (ViewGroup) inflate(this.context, R.layout.search_buzz_item, this);
		itemLayout = (LinearLayout) container.findViewById(R.id.search_buzz_item_layout);

		// Sets LinearLayout params with weights before the views are added to itemLayout.
		balanceWeights(leftView, rightView);
		setTextStyle(leftView);
		setTextStyle(rightView);
		applyTextColors(this.position);
		itemLayout.addView(leftView);
		itemLayout.addView(rightView);
	}

	private void balanceWeights(TextView textLeft, TextView textRight) {
		float weightLeft;
		float weightRight;

		int drawableWidth = context.getResources().getDimensionPixelOffset(
				R.dimen.yahoo_search_buzz_icon_size);
		int comparableWidth = context.getResources().getDimensionPixelOffset(
				R.dimen.buzz_item_lock_srceen_text_size);

		// Converts the icon width into character units relative to the text size. For example, a
		// 36 px icon with a 24 px text size adds 1.5 characters.
		float rate = (float) drawableWidth / comparableWidth;

		String strLeft = textLeft.getText().toString();
		float sizeLeft = strLeft.length();
		// Index 2 is the end (right) compound drawable.
		if (textLeft.getCompoundDrawables()[2] != null) {
			sizeLeft += rate;
		}

		String strRight = textRight.getText().toString();
		float sizeRight = strRight.length();
		if (textRight.getCompoundDrawables()[2] != null) {
			sizeRight += rate;
		}

		SilentLog.logInfo("BuzzItemSwipeLayout", "textLeft.length : " + sizeLeft + ", textRight.length : "
				+ sizeRight);

		// Example: "abcd" (4) against "ab" plus an icon at rate 1.5 (3.5) gives value ≈1.14, so
		// the left weight is ≈1.14 and the right weight is 1. An empty right side counts as one
		// character.
		float value = sizeLeft / (sizeRight > 0 ? sizeRight : 1);
		SilentLog.logInfo("BuzzItemSwipeLayout", "value : " + value);

		// value is 0 only when the left side measures 0. The left weight then becomes 1 and the
		// right weight sizeRight, measured against at least one character on the left.
		weightLeft = value > 0 ? value : 1;
		weightRight = value > 0 ? 1 : sizeRight / Math.max(sizeLeft, 1);

		SilentLog.logInfo("BuzzItemSwipeLayout", "weightLeft : " + weightLeft + ", weightRight : "
				+ weightRight);

		LayoutParams leftTextLayoutParam = new LayoutParams(0, LayoutParams.MATCH_PARENT,
				weightLeft);
		LayoutParams rightTextLayoutParam = new LayoutParams(0, LayoutParams.MATCH_PARENT,
				weightRight);
		leftTextLayoutParam.rightMargin = getResources().getDimensionPixelSize(R.dimen.buzz_item_swipe_margin_right);

		leftTextLayoutParam.bottomMargin = bottomMargin;
		rightTextLayoutParam.bottomMargin = bottomMargin;

		textLeft.setLayoutParams(leftTextLayoutParam);
		textRight.setLayoutParams(rightTextLayoutParam);

	}

	/**
	 * Both fields are overwritten with the same dimension values on every call.
	 */
	private void setTextStyle(TextView text) {
		Resources res = getResources();
		padding = res.getDimensionPixelSize(R.dimen.yahoo_search_buzz_item_padding);
		itemHeight = res.getDimensionPixelSize(R.dimen.yahoo_search_buzz_item_height);

		text.setSingleLine();
		text.setGravity(Gravity.CENTER);
		text.setHeight(itemHeight);
		text.setPadding(padding, 0, padding, 0);
		text.setEllipsize(TruncateAt.valueOf("END"));

		text.setBackgroundResource(R.drawable.buzz_item_swipe_drawable);
		// Same dimension that balanceWeights() uses as the width of one character.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(R.dimen.buzz_item_lock_srceen_text_size));
	}
}
