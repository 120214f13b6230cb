/*
 * Content item that opens the search activity, passing a source tag and the search ad id in a
 * bundle, then closes the swipe panel.
 */
package app.filetask;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.dianxinos.lazyswipe.R;
import com.dianxinos.lazyswipe.SwipeApp;
import com.dianxinos.lazyswipe.ad.AdIds;
import com.duapps.search.ui.act.SearchFragmentActivity;

/**
 * SearchContentItem.java
 */
public class SearchContentItem implements ContentItem {

	private Context context;

	public SearchContentItem(Context context) {
		this.context = context;
	}

	@Override
	public String getTitle() {
		return context.getString(R.string.duswipe_tool_item_search);
	}

	@Override
	public void onClick(View v) {
		SwipeAnalytics.reportEvent(context, "ds_tsk", "ds_tscv");

		Intent searchIntent = new Intent(context, SearchFragmentActivity.class);
		// NEW_TASK is needed because the context may not be an Activity.
		searchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Both values travel inside one nested bundle under a single extra key rather than as
		// top-level extras, so the receiving activity reads them from that bundle.
		Bundle bundle = new Bundle();
		bundle.putString("searchSourceTagKey", "newswipe");
		bundle.putInt("searchSidKey", AdIds.SEARCH_SID);
		searchIntent.putExtra("yahooBundleKey", bundle);
		context.startActivity(searchIntent);
		SwipeApp.getInstance().dismiss(true);
	}

	@Override
	public Drawable getIcon() {
		return context.getResources().getDrawable(R.drawable.swipe_tool_search);
	}

	@Override
	public boolean isAddItem() {
		return false;
	}

	@Override
	public Object getKey() {
		return "search";
	}

}
