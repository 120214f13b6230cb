/*
 * Add tile that opens a picker dialog over the saved history app list and, on confirm, stores the
 * new selection, reports it and refreshes the swipe UI. The picker field is shared by onClick,
 * which builds the dialog, and onAction, which closes it.
 */
package app.filetask;

import android.content.Context;
import android.view.View;

import com.dianxinos.lazyswipe.SwipeApp;

import java.util.List;

public class AppPickerItem extends AddTile {

	private Context context;
	private AppSettings settings;
	private EditAppDialog picker;

	public AppPickerItem(Context context) {
		super(context);

		this.context = context;
		settings = AppSettings.getInstance();
	}

	@Override
	public void onClick(View v) {
		// A new dialog is built only when none is on screen, so repeated taps do not stack
		// dialogs.
		if (null == picker || !picker.isShowing()) {
			final List<String> packages = settings.getHistoryApps();
			picker = new EditAppDialog(context, packages);
			picker.setSelectionListener(new EditAppDialog.OnSelectionConfirmListener() {
				@Override
				public void onConfirm(List<String> selectedPackages) {
					settings.setHistoryApps(selectedPackages);
					SwipeAnalytics.reportEvent(context.getApplicationContext(), "ds_faebk", FeatureFlags.joinPackages(selectedPackages));

					// Statistics the slot machine item
					boolean wasSelected = packages.contains("slotmachine");
					boolean nowSelected = selectedPackages.contains("slotmachine");
					// The list captured before the dialog opened is compared with the confirmed
					// one; XOR is true only when membership changed, so an item present before and
					// absent now reports a removal, and an unchanged item reports nothing.
					if (wasSelected ^ nowSelected) {
						if (wasSelected) {
							SwipeAnalytics.reportEvent(context, "ds_sbsdek", "ds_sbsdesv");
						} else {
							SwipeAnalytics.reportEvent(context, "ds_sbsak", "ds_sbsasv");
						}
					}

					// Statistics favorite app item
					String packageName = SwipeApp.getInstance().getFavoriteApp().getPackageName();
					wasSelected = packages.contains(packageName);
					nowSelected = selectedPackages.contains(packageName);
					if (wasSelected ^ nowSelected) {
						if (wasSelected) {
							SwipeAnalytics.reportEvent(context, "ds_sbsdek", "ds_sbsderv");
						} else {
							SwipeAnalytics.reportEvent(context, "ds_sbsak", "ds_sbsarv");
						}
					}

					SwipeApp.getInstance().refresh();
				}
			});

			picker.show();
		}
	}

	@Override
	public void onAction() {
		if (null != picker && picker.isShowing()) {
			picker.dismiss();
		}
	}

	@Override
	public Object getKey() {
		return "favorite_app_add";
	}
}
