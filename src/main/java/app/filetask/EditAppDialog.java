/*
 * Shows a grid of apps in an overlay window and lets the user pick up to 9 of them, starting from
 * the package list passed to the constructor. The constructor copies that list into
 * selectedPackages, and loadItems then builds the grid items with selected apps before unselected
 * ones. Each tap toggles an item, updates that shared list and rewrites the count in the title. OK
 * closes the dialog and hands the selection to the registered OnSelectionConfirmListener, while
 * cancel only closes it.
 */
package app.filetask;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dianxinos.lazyswipe.R;
import com.dianxinos.lazyswipe.SwipeApp;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class EditAppDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Shared by every instance: show sets it, dismiss clears it, and isShown and the focus handler
	 * read it.
	 */
	private static boolean shown = false;

	private Context context;
	private EditAppAdapter appAdapter;
	private GridView appGrid;
	private TextView titleText;
	private TextView okButton;
	private TextView cancelButton;
	private OnSelectionConfirmListener selectionListener;
	private List<String> selectedPackages = new ArrayList<String>();
	private List<EditAppAdapter.AppItem> selectedItems = new ArrayList<EditAppAdapter.AppItem>();
	private List<EditAppAdapter.AppItem> unselectedItems = new ArrayList<EditAppAdapter.AppItem>();
	/**
	 * Null until loadItems fills it with the enabled packages plus the extra entries it appends.
	 */
	private List<String> allPackages = null;

	public EditAppDialog(Context context, List<String> data) {
		super(context, R.style.AppLockDialogStyle);
		setContentView(R.layout.edit_app_dialog);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		final int windowWidth = displaymetrics.widthPixels;
		// The dialog is 90% of the screen width, computed with integer math, so a 1080 px wide
		// display gives 972 px.
		getWindow().getAttributes().width = windowWidth * 9 / 10;

		// Overlay window type, so the dialog can be shown outside an activity
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
		} else {
			getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		selectedPackages.addAll(data);
		this.context = context;
		// Runs last because loadItems reads selectedPackages to mark items, and the adapter and
		// title need context, both set just above.
		initViews();
	}

	/**
	 * Selected items are appended in arrival order, but unselected ones go to the front of their
	 * list, so a later unselected addition comes before earlier ones.
	 */
	private void addItem(String pkg, EditAppAdapter.AppItem item) {
		if (selectedPackages.contains(pkg)) {
			item.selected = true;
			selectedItems.add(item);
		} else {
			unselectedItems.add(0, item);
		}
	}

	/**
	 * Orders items by label with the default locale's Collator, so the order follows that locale's
	 * alphabet rather than raw character codes.
	 */
	private void sortByLabel(List<EditAppAdapter.AppItem> items) {
		Collections.sort(items, new Comparator<EditAppAdapter.AppItem>() {
			Collator collator = Collator.getInstance(Locale.getDefault());

			@Override
			public int compare(EditAppAdapter.AppItem lhs, EditAppAdapter.AppItem rhs) {
				return collator.compare(lhs.label, rhs.label);
			}
		});
	}

	public static boolean isShown() {
		return shown;
	}

	private void initViews() {
		appGrid = (GridView) findViewById(R.id.edit_app_gridview);
		appGrid.setOnItemClickListener(this);
		appAdapter = new EditAppAdapter(context, loadItems());
		appGrid.setAdapter(appAdapter);
		titleText = (TextView) findViewById(R.id.edit_app_dialog_title);
		cancelButton = (TextView) findViewById(R.id.edit_app_dialog_cancle);
		okButton = (TextView) findViewById(R.id.edit_app_dialog_ok);

		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		// The title shows the current count against the limit of 9; for example, 3 and 9 are
		// formatted into edit_app_title and the result is parsed as HTML.
		titleText.setText(Html.fromHtml(String.format(context.getString(R.string.edit_app_title), selectedPackages.size(),
				9)));

		okButton.setText(R.string.edit_app_ok);
		cancelButton.setText(R.string.edit_app_cancel);
	}

	private List<EditAppAdapter.AppItem> loadItems() {
		allPackages = FeatureFlags.getEnabledPackages(context);
		SwipeApp swipe = SwipeApp.getInstance();
		FavoriteAppInfo favInfo = swipe.getFavoriteApp();
		AppInfoCache manager = AppInfoCache.getInstance();
		for (int i = 0; i < allPackages.size(); i++) {
			String pkg = allPackages.get(i);
			addItem(pkg, new EditAppAdapter.AppItem(pkg, manager.loadLabel(pkg)));
		}
		// Only the enabled apps are sorted, so the gift box and favorite entries added below keep
		// their insertion positions.
		sortByLabel(selectedItems);
		sortByLabel(unselectedItems);
		// If the gift box and favorite are both unselected, addItem puts each at index 0, so the
		// favorite comes first, then the gift box, then the sorted unselected apps. If they are
		// selected, they follow the sorted selected apps instead.
		allPackages.add("slotmachine");
		addItem("slotmachine", new EditAppAdapter.AppItem("slotmachine",
				context.getResources().getString(R.string.duswipe_item_gift_box)));
		if (FeatureFlags.isFavoriteEnabled()) {
			String favoritePackage = favInfo.getPackageName();
			allPackages.add(favoritePackage);
			addItem(favoritePackage, new EditAppAdapter.AppItem(favoritePackage, favInfo.getLabel()));
		}
		// The final order is selected items, then unselected ones, and this same list object
		// becomes the adapter's data.
		selectedItems.addAll(unselectedItems);
		return selectedItems;
	}

	public void setSelectionListener(OnSelectionConfirmListener listener) {
		selectionListener = listener;
	}

	/**
	 * Clears the shared flag and reloads the adapter's icons on every close, whether it comes from
	 * OK, cancel or elsewhere.
	 */
	public void dismiss() {
		super.dismiss();
		shown = false;
		appAdapter.reloadIcons();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.edit_app_dialog_cancle) {
			dismiss();
		} else if (id == R.id.edit_app_dialog_ok) {
			// The listener gets the live selectedPackages list after the dialog has closed.
			dismiss();
			if (selectionListener != null) {
				selectionListener.onConfirm(selectedPackages);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final EditAppAdapter.AppItem item = (EditAppAdapter.AppItem) appAdapter.getItem(position);

		// Adding is blocked once 9 apps are picked, but deselecting still works: with 9 selected,
		// tapping a selected app drops the count to 8.
		if (item.selected == false && selectedPackages.size() >= 9) {
			Toast.makeText(context, R.string.swipe_edit_app_dialog_limit, Toast.LENGTH_SHORT).show();
			return;
		}

		item.selected = !item.selected;

		// With a view holder only the tapped cell is updated; without one the whole grid is
		// refreshed.
		EditAppAdapter.EditAppViewHolder holder = (EditAppAdapter.EditAppViewHolder) view.getTag();
		if (holder == null) {
			appAdapter.notifyDataSetChanged();
		} else {
			holder.editView.setSelected(item.selected);
		}
		if (item.selected) {
			selectedPackages.add(item.packageName);
		} else {
			selectedPackages.remove(item.packageName);
		}
		// Edit mode is on when the count reaches 9 and off below it, and the grid and title are
		// refreshed to the new count.
		appAdapter.setEditMode(selectedPackages.size() >= 9);
		appAdapter.notifyDataSetChanged();
		titleText.setText(Html.fromHtml(String.format(context.getString(R.string.edit_app_title), selectedPackages.size(),
				9)));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// On focus loss while showing, the close is handed to SwipeApp.dismiss(true); this dialog
		// does not dismiss itself here.
		if (!hasFocus && shown) {
			SwipeApp app = SwipeApp.getInstance();
			app.dismiss(true);
		}
	}

	@Override
	public void show() {
		super.show();
		shown = true;

	}

	/**
	 * Called by onClick when OK is pressed, with the current selection.
	 */
	public interface OnSelectionConfirmListener {
		public void onConfirm(List<String> selectedPackages);
	}
}
