/*
 * Content item that launches the device camera app found by TileFactory, then closes the swipe
 * panel and reports the click.
 */
package app.filetask;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.dianxinos.lazyswipe.R;
import com.dianxinos.lazyswipe.SwipeApp;

public class CameraContentItem implements ContentItem {

	protected Context context;

	public CameraContentItem(Context context) {
		this.context = context;
	}

	@Override
	public String getTitle() {
		return context.getString(R.string.duswipe_item_camera);
	}

	@Override
	public void onClick(View v) {
		String cameraPackage = TileFactory.findCameraPackage(context);

		// With no camera package nothing is launched and the panel stays open.
		if (TextUtils.isEmpty(cameraPackage)) {
			if (SwipeLog.enabled) {
				SwipeLog.errorMessage("CameraContentItem", "error: getSystemCameraPackgeName is null");
			}
			return;
		}
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(cameraPackage);
		if (null != intent) {
			// NEW_TASK is required because the stored context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// Dismissal and the event happen only after a launch intent was found and started.
			SwipeApp.getInstance().dismiss(true);
			SwipeAnalytics.reportEvent(context, "ds_ssc", "ds_sscc");
		} else if (SwipeLog.enabled) {
			SwipeLog.errorMessage("CameraContentItem", "error: getSystemCamera intent is null");
		}
	}

	@Override
	public Drawable getIcon() {
		return context.getResources().getDrawable(R.drawable.tile_camera_press);
	}

	@Override
	public boolean isAddItem() {
		return false;
	}

	@Override
	public Object getKey() {
		return "camera";
	}

}
