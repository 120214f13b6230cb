/*
 * Builds a vertical list of menu rows inside the container inherited from ToolbarMenu. Each added
 * item is inflated into a row and bound to its icon and title. The row is inserted at the top or
 * bottom, with a one-pixel separator between rows. A tap calls the item's click listener and a
 * long press calls its action handler. Whether icons show is read from the theme at construction.
 */
package app.filetask;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.esclasses.ESImageView;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastHelper;

public class IconItemList extends ToolbarMenu {
	private boolean showIcons = true;

	public IconItemList(Context context, boolean compact) {
		super(context, compact);

		this.container = new LinearLayout(this.context);
		((LinearLayout) this.container).setOrientation(1);
		// Read once here. bindView reads the field each time a row is bound, so setShowIcons
		// affects only rows added later.
		this.showIcons = (!ThemeManager.getInstance().isMenuIconHidden() ? true : false);
	}

	protected void bindView(View view, ListMenuItem item, int position) {
		item.attachView(view);

		ImageView actionIcon = (ImageView)view.findViewById(R.id.actionIcon);
		if (this.showIcons) {
			actionIcon.setVisibility(View.VISIBLE);
		} else {
			actionIcon.setVisibility(View.GONE);
		}

		TextView actionText = (TextView) view.findViewById(R.id.actionText);

		actionIcon.setImageDrawable(item.getIcon());

		actionText.setText(item.getTitle());
		// The text and icon are disabled and unfocusable, which leaves the row itself to take
		// clicks and focus.
		actionText.setEnabled(false);
		actionText.setFocusable(false);
		actionIcon.setEnabled(false);
		actionIcon.setFocusable(false);

		// Items without an action handler get one that toasts the title, so a long press always
		// gives visible feedback.
		if (item.getActionHandler() == null) {
			item.setActionHandler(new ListMenuItem.ItemActionHandler() {
				@Override
				public void onAction(ListMenuItem item) {
					ToastHelper.showToast(IconItemList.this.context, item.getTitle(), Toast.LENGTH_SHORT);
				}
			});
		}

	}

	@Override
	public void addItem(ListMenuItem item) {
		addItemAt(item, false);
	}

	/**
	 * Example: with row A present, adding B at the top inserts a separator at index 0 and then B
	 * at index 0, giving B, separator, A. Adding at the bottom gives A, separator, B. The items
	 * list is always appended, so its order can differ from the screen order.
	 */
	public void addItemAt(final ListMenuItem item, boolean atBottom) {
		final View row = InflaterProvider.from(this.context).inflate(R.layout.toolbarmenu_item, null);

		bindView(row, item, this.items.size());

		this.items.add(item);

		if (((LinearLayout) this.container).getChildCount() != 0) {
			ImageView separator = new ESImageView(this.context);
			separator.setBackgroundResource(R.drawable.menu_item_separator);
			if (atBottom)
				((LinearLayout) this.container).addView(separator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			else {
				((LinearLayout) this.container).addView(separator, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
		}

		if (atBottom)
			((LinearLayout) this.container).addView(row);
		else {
			((LinearLayout) this.container).addView(row, 0);
		}

		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A disabled row ignores taps. The long-press listener has no such check.
				if (!row.isEnabled()) {
					return;
				}
				if (item.getClickListener() != null)
					item.getClickListener().onMenuItemClick(item);
			}
		});
		row.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {
				item.notifyActionHandler();

				return true;
			}
		});
		row.setFocusable(true);
	}

	public void setShowIcons(boolean showIcons) {
		this.showIcons = showIcons;
	}
}
