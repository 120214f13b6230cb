/*
 * Launcher item that mirrors the favorite app held by SwipeApp: title, icon and key all come from
 * that info, and a click closes the panel and reports an event.
 */
package app.filetask;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.dianxinos.lazyswipe.SwipeApp;

public class FavoriteAppItem implements LauncherItem {

	private String label;
	private Context context;
	private FavoriteAppInfo info;

	public FavoriteAppItem(Context context, String label) {
		this.label = label;
		this.context = context;
		info = SwipeApp.getInstance().getFavoriteApp();
	}

	@Override
	public String getTitle() {
		return info.getLabel();
	}

	@Override
	public void onClick(View v) {
		SwipeApp.getInstance().dismiss(true);
		// The event carries the class name, or the package name when the class name is empty.
		SwipeAnalytics.reportEvent(context, "ds_farc", TextUtils.isEmpty(info.getClassName()) ? info.getPackageName()
				: info.getClassName());
	}

	@Override
	public Drawable getIcon() {
		return info.getIcon();
	}

	@Override
	public boolean isAddItem() {
		return false;
	}

	@Override
	public Object getKey() {
		return info.getPackageName();
	}

}
