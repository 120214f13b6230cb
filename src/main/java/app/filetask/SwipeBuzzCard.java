package app.filetask;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianxinos.lazyswipe.R;

import java.util.ArrayList;

public class SwipeBuzzCard extends com.dianxinos.lazyswipe.ad.view.c {
	private static final String TAG = SwipeBuzzCard.class.getSimpleName();

	private int maxItems = 6;

	public SwipeBuzzCard(Context context, int id, ArrayList<TextView> views, String title, com.dcmobile.b cardListener) {
		super(context, id, cardListener);
		this.c = views;
		this.d = title;
		a();
	}

	@Override
	protected void a() {
		SilentLog.logInfo(TAG, "ensureViewInflated");
		setOrientation(LinearLayout.VERTICAL);

		// Set card layout params
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(a.getResources().getDimensionPixelOffset(R.dimen.swipe_buzz_card_margin_left)
				, a.getResources().getDimensionPixelOffset(R.dimen.swipe_buzz_card_margin_top)
				, a.getResources().getDimensionPixelOffset(R.dimen.swipe_buzz_card_margin_right)
				, 0);
		setLayoutParams(layoutParams);
		int count = 0;
		// At most 6 views are used, giving three rows of two.
		if (c.size() > maxItems) {
			count = maxItems;
		} else {
			count = c.size();
		}
		// Views are paired as (0,1), (2,3), (4,5), and row positions are (i+1)/2 = 1, 2, 3. With
		// an odd count the last view gets no row. For example, 5 views make 2 rows.
		for (int i = 1; i < count;) {
			TextView textLeft = c.get(i - 1);
			TextView textRight = c.get(i);
			setOnclickListener(textLeft);
			setOnclickListener(textRight);
			BuzzItemSwipeLayout swipView = new BuzzItemSwipeLayout(a, textLeft, textRight, (i + 1) / 2);
			addView(swipView);
			i = i + 2;
		}
		setOnClickListener(this);
	}
}
