/*
 * Launcher item that opens the gift box: a click either shows a new GiftBox view through SwipeApp
 * and starts loading it, or shows a no-network toast, and both paths report an event. The key is
 * the tag passed to the constructor.
 */
package app.filetask;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import com.dianxinos.lazyswipe.R;
import com.dianxinos.lazyswipe.SwipeApp;
import com.dianxinos.lazyswipe.ad.GiftBox;

/**
 * GiftBoxContentItem.java
 */
public class GiftBoxContentItem implements LauncherItem {
	private Context context;
	private String itemTag;

	public GiftBoxContentItem(Context context, String itemTag) {
		this.context = context;
		this.itemTag = itemTag;
	}

	@Override
	public String getTitle() {
		return context.getResources().getString(R.string.duswipe_item_gift_box);
	}

	@Override
	public void onClick(View v) {
		if (SwipeLog.enabled) {
			SwipeLog.debug("GiftBoxContentItem", "GiftBox Item Be Click");
		}
		// Clicks while a gift box is already showing are ignored, so this item never opens a
		// second one over it.
		if (SwipeApp.getInstance().isGiftBoxShowing()) {
			return;
		}
		if (FeatureFlags.isNetworkAvailable(context)) {
			GiftBox giftBox = new GiftBox(context);
			// The view is handed to SwipeApp first and loading starts afterwards.
			SwipeApp.getInstance().showGiftBox(giftBox.getView());
			giftBox.load();

			SwipeAnalytics.reportEvent(context, "ds_gbcbv", "ds_gbnv");
		} else {
			Toast.makeText(context, R.string.duswipe_item_slot_machine_toast_no_network, Toast.LENGTH_SHORT).show();

			SwipeAnalytics.reportEvent(context, "ds_gbcbv", "ds_gbnnv");
		}
	}

	@Override
	public Drawable getIcon() {
		return context.getResources().getDrawable(R.drawable.du_swipe_gift_box);
	}

	@Override
	public boolean isAddItem() {
		return false;
	}

	@Override
	public Object getKey() {
		return itemTag;
	}

}
