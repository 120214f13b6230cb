/*
 * Implements MenuItem as a lightweight model for a custom list-style menu, where each item can be
 * bound through attachView to an inflated View containing a tv_lmi_text TextView. The apply*
 * methods, to which the MenuItem set* overrides delegate, store the value. When a view is attached
 * they also push it to that TextView, and view errors are caught so a missing or mismatched layout
 * does not throw. Beyond MenuItem it adds an action handler, a click listener fired by
 * performClick, a pressed flag and an optional ItemFilter that decides whether the item applies to
 * a FileSelectionInfo.
 */
package app.filetask;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;

public class ListMenuItem implements MenuItem {

	/**
	 * notifyActionHandler calls this with the item itself, and setActionHandler installs it.
	 */
	public interface ItemActionHandler {
		public void onAction(ListMenuItem item);
	}

	/**
	 * Decides for each item whether it applies to the current file selection. An item with no
	 * filter passes every selection, as passesFilter shows.
	 */
	public interface ItemFilter {
		public boolean passesFilter(FileSelectionInfo data);
	}

	/**
	 * A type with no methods. The package-private marker field holds one, and it is DEFAULT_MARKER
	 * unless code in this package replaces it.
	 */
	public interface ItemMarker {

	}

	public static class DefaultItemMarker implements ItemMarker {

	}

	private int groupId;

	private int itemId;

	private int order;

	private CharSequence title;

	private Drawable icon;

	private Intent intent;

	private boolean visible = true;

	private boolean enabled;

	/**
	 * Light grey used for enabled titles. applyEnabled switches the text to Color.GRAY when the
	 * item is disabled and back to this value when it is enabled again.
	 */
	private int titleColor = Color.rgb(232, 232, 232);

	private View actionView;

	private ItemActionHandler actionHandler;

	private boolean pressed;

	private ItemFilter filter;

	private boolean checkable;

	private OnMenuItemClickListener clickListener;

	private int flags = 0;

	/**
	 * DEFAULT_MARKER is declared below, but static fields are set when the class loads, before any
	 * instance exists, so this is not null at construction.
	 */
	ItemMarker marker = DEFAULT_MARKER;

	public static final ItemMarker DEFAULT_MARKER = new DefaultItemMarker();

	public ListMenuItem(final int groupId, final String title) {
		enabled = true;
		pressed = false;
		this.groupId = groupId;
		this.title = title;
	}

	/**
	 * Builds an item with no title or icon. The order given here is what getRank reports; for the
	 * other constructors it is 0.
	 */
	public ListMenuItem(final int groupId, final int order) {
		enabled = true;
		pressed = false;
		this.groupId = groupId;
		this.order = order;
	}

	public ListMenuItem(final Drawable icon, final String title) {
		enabled = true;
		pressed = false;
		this.icon = icon;
		if (this.icon != null) {
			// mutate() gives this item its own drawable state, so the alpha changes made by
			// applyEnabled do not dim other drawables loaded from the same resource.
			this.icon.mutate();
		}
		this.title = title;
	}

	@Override
	public boolean collapseActionView() {
		return false;
	}

	@Override
	public boolean expandActionView() {
		return false;
	}

	public ListMenuItem applyAlphabeticShortcut(final char alphaShortcut) {
		return this;
	}

	public ListMenuItem applyCheckable(final boolean checkable) {
		this.checkable = checkable;
		return this;
	}

	public ListMenuItem applyChecked(final boolean checked) {
		return this;
	}

	/**
	 * A disabled item is dimmed to icon alpha 120 of 255, about 47%, with grey text, and enabling
	 * restores full alpha and titleColor. With no attached view only the flag changes, and
	 * attachView does not reapply it later.
	 */
	public ListMenuItem applyEnabled(final boolean enabled) {
		this.enabled = enabled;
		if (actionView != null) {
			// A missing tv_lmi_text, or a view that is not a TextView, throws inside this block
			// and is ignored. The flag is still updated even though the view is not.
			try {
				actionView.setEnabled(enabled);
				if (enabled) {
					if (icon != null) {
						icon.setAlpha(255);
					}
					((TextView) actionView.findViewById(R.id.tv_lmi_text)).setTextColor(titleColor);
				} else {
					if (icon != null) {
                        icon.setAlpha(120);
					}
                    ((TextView) actionView.findViewById(R.id.tv_lmi_text)).setTextColor(Color.GRAY);
				}
			} catch (Exception e) {
			}
		}
		return this;
	}

	public ListMenuItem applyIcon(final Drawable icon) {
		this.icon = icon;
        if (this.icon != null) {
            this.icon.mutate();
        }
		if (this.actionView != null) {
			try {
				TextView tv = (TextView) actionView.findViewById(R.id.tv_lmi_text);
                tv.setCompoundDrawablePadding(0);
                boolean showText = AppSettings.getInstance().isShowMenuText();
                // When menu text is shown, the icon sits above the label; in icon-only mode it
                // sits to its left. setCompoundDrawables uses the drawable's existing bounds, so
                // the icon needs bounds set beforehand to be drawn.
                if (showText) {
                    tv.setCompoundDrawables(null, this.icon, null, null);
                } else {
                    tv.setCompoundDrawables(this.icon, null, null, null);
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return this;
	}

	/**
	 * Only Drawable icons are supported, so setIcon(int) reaches this line and throws for every
	 * resource id.
	 */
	public ListMenuItem applyIconRes(final int iconRes) {
		throw new IllegalArgumentException("Method is abandoned ! ");
	}

	public ListMenuItem applyIntent(final Intent intent) {
		this.intent = intent;
		return this;
	}

	public ListMenuItem applyNumericShortcut(final char numericShortcut) {
		return this;
	}

	public ListMenuItem applyShortcut(final char numericShortcut, final char alphaShortcut) {
		return this;
	}

	public ListMenuItem applyTitle(final CharSequence title) {
		this.title = title;
		if (actionView != null) {
			try {
                boolean showText = AppSettings.getInstance().isShowMenuText();

				TextView tv = (TextView) actionView.findViewById(R.id.tv_lmi_text);
                // When the setting hides menu text the label is blanked, but the title field keeps
                // its value, so getTitle still returns it. A titleColor of exactly Color.WHITE is
                // not applied, which leaves the colour the layout gave the text.
                tv.setText(showText ? this.title : "");
				if (titleColor != Color.WHITE) {
					tv.setTextColor(titleColor);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return this;
	}

	public ListMenuItem applyTitleCondensed(final CharSequence title) {
		return null;
	}

	/**
	 * setTitle(int) delegates here, so every title resource id throws.
	 */
	public ListMenuItem applyTitleRes(final int titleRes) {
		throw new IllegalArgumentException("Method is abandoned ! ");
	}

	public ListMenuItem applyVisible(final boolean visible) {
		this.visible = visible;
		if (actionView != null) {
			// GONE removes the view from layout, so the remaining items close up around it.
			actionView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		return this;
	}

	public void attachView(final View view) {
		actionView = view;
		if (actionView != null) {
			// An item hidden before its view is attached is made INVISIBLE, so it still takes up
			// space. Calling applyVisible afterwards uses GONE instead.
			actionView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Returns the group id passed to a constructor, or 0 for the Drawable constructor.
	 */
	public int getCategory() {
		return groupId;
	}

	public OnMenuItemClickListener getClickListener() {
		return clickListener;
	}

	public View getView() {
		return actionView;
	}

	public ListMenuItem setTitleColor(final int color) {
		titleColor = color;
		try {
			// When no view is attached, this lookup fails inside the try and is ignored, so only
			// the field changes. applyTitle and applyEnabled apply the stored colour later.
			TextView tv = (TextView) actionView.findViewById(R.id.tv_lmi_text);
			if (titleColor != Color.WHITE) {
				tv.setTextColor(titleColor);
			}
		} catch (Exception e) {
		}

		return this;
	}

	public ItemActionHandler getActionHandler() {
		return actionHandler;
	}

	public void setActionHandler(final ItemActionHandler actionHandler) {
		this.actionHandler = actionHandler;
	}

	public ListMenuItem applyClickListener(final OnMenuItemClickListener clickListener) {
		this.clickListener = clickListener;
		return this;
	}

	public void notifyActionHandler() {
		if (actionHandler != null) {
			actionHandler.onAction(this);
		}
	}

	public void setPressed(final boolean pressed) {
		this.pressed = pressed;
	}

	/**
	 * Calls the listener directly whatever the enabled and visible state is, and discards its
	 * boolean result. Nothing happens when no listener is set.
	 */
	public void performClick() {
		if (clickListener != null) {
			clickListener.onMenuItemClick(this);
		}
	}

	public int getRank() {
		return order;
	}

	public boolean passesFilter(final FileSelectionInfo data) {
		if (filter == null) {
			return true;
		}
		return filter.passesFilter(data);
	}

	public ListMenuItem applyFilter(final ItemFilter filter) {
		this.filter = filter;
		return this;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public ActionProvider getActionProvider() {
		return null;
	}

	@Override
	public View getActionView() {
		return null;
	}

	@Override
	public char getAlphabeticShortcut() {
		return 0;
	}

	@Override
	public int getGroupId() {
		return 0;
	}

	@Override
	public Drawable getIcon() {
		return icon;
	}

	@Override
	public Intent getIntent() {
		return intent;
	}

	@Override
	public int getItemId() {
		return itemId;
	}

	@Override
	public ContextMenu.ContextMenuInfo getMenuInfo() {
		return null;
	}

	@Override
	public char getNumericShortcut() {
		return 0;
	}

	@Override
	public int getOrder() {
		return 0;
	}

	@Override
	public SubMenu getSubMenu() {
		return null;
	}

	@Override
	public CharSequence getTitle() {
		return title;
	}

	@Override
	public CharSequence getTitleCondensed() {
		return null;
	}

	@Override
	public boolean hasSubMenu() {
		return false;
	}

	@Override
	public boolean isActionViewExpanded() {
		return false;
	}

	@Override
	public boolean isCheckable() {
		return checkable;
	}

	@Override
	public boolean isChecked() {
		return false;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	public boolean isPressed() {
		return pressed;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public MenuItem setActionProvider(final ActionProvider actionProvider) {
		return null;
	}

	@Override
	public MenuItem setActionView(final int resId) {
		return null;
	}

	@Override
	public MenuItem setActionView(final View view) {
		return null;
	}

	/**
	 * The MenuItem setters from here on delegate to the apply* methods. Those return this item, so
	 * calls can be chained in either style.
	 */
	@Override
	public MenuItem setAlphabeticShortcut(final char alphaChar) {
		return applyAlphabeticShortcut(alphaChar);
	}

	@Override
	public MenuItem setCheckable(final boolean checkable) {
		return applyCheckable(checkable);
	}

	@Override
	public MenuItem setChecked(final boolean checked) {
		return applyChecked(checked);
	}

	@Override
	public MenuItem setEnabled(final boolean enabled) {
		return applyEnabled(enabled);
	}

	@Override
	public MenuItem setIcon(final int iconRes) {
		return applyIconRes(iconRes);
	}

	@Override
	public MenuItem setIcon(final Drawable icon) {
		return applyIcon(icon);
	}

	@Override
	public MenuItem setIntent(final Intent intent) {
		return applyIntent(intent);
	}

	@Override
	public MenuItem setNumericShortcut(final char numericChar) {
		return applyNumericShortcut(numericChar);
	}

	@Override
	public MenuItem setOnMenuItemClickListener(final OnMenuItemClickListener menuItemClickListener) {
		return applyClickListener(menuItemClickListener);
	}

	@Override
	public MenuItem setShortcut(final char numericChar, final char alphaChar) {
		return applyShortcut(numericChar, alphaChar);
	}

	@Override
	public void setShowAsAction(final int actionEnum) {
	}

	@Override
	public MenuItem setShowAsActionFlags(final int actionEnum) {
		return null;
	}

	@Override
	public MenuItem setTitle(final CharSequence title) {
		return applyTitle(title);
	}

	@Override
	public MenuItem setTitleCondensed(final CharSequence title) {
		return applyTitleCondensed(title);
	}

	@Override
	public MenuItem setTitle(final int titleRes) {
		return applyTitleRes(titleRes);
	}

	@Override
	public MenuItem setVisible(final boolean visible) {
		return applyVisible(visible);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public MenuItem setOnActionExpandListener(final OnActionExpandListener listener) {
		return null;
	}

    public int getFlags() {
        return flags;
    }
}
