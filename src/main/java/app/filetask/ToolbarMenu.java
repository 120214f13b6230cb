/*
 * Fills a horizontal bar with equally wide items. Each item is an inflated label view with a
 * tinted icon and, when the toolbar-name setting is on, its title. Items come in through addItem,
 * either directly or via the resource and icon helpers. Each bind records the item's view so
 * refreshLabels can rebind every item later. A weakly held preference listener, registered in the
 * constructor and unregistered in onThemeChanged, calls refreshLabels when that setting changes.
 */
package app.filetask;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.preference.PreferenceChangeListener;
import com.pelvorix.android.ui.view.ToastHelper;

/**
 * Toolbar menu.
 *
 */
public class ToolbarMenu extends SwipeButtonBar {
    private int selectedIndex = -1;
    private int textColor = 0;

    private PreferenceChangeListener settingsListener;

    public ToolbarMenu(Context context, boolean reversals) {
        super(context, reversals);

        // Registered with the application, where it stays until onThemeChanged unregisters it.
        settingsListener = createSettingsListener(new WeakReference<ToolbarMenu>(this));

        FexApplication.getInstance().registerPreferenceListener(settingsListener);

        setTintColor(theme.getColor(R.color.toolbar_icon_color));
        textColor = theme.getColor(R.color.toolbar_text_color);
    }

    // The listener holds the menu weakly, so a discarded menu and its views can be released.
    private static PreferenceChangeListener createSettingsListener(final WeakReference<ToolbarMenu> menuRef) {
        return new PreferenceChangeListener() {

            @Override
            public void onPreferenceChanged(String key, Object property) {
                ToolbarMenu menu = menuRef.get();
                // A menu that has already been collected is skipped, and other preference keys are
                // ignored.
                if (menu != null && "toolbar_setting_show_name".equals(key)) {
                    menu.refreshLabels();
                }
            }
        };
    }

    public ListMenuItem addItemFromRes(int res, int icon, OnMenuItemClickListener listener) {
        return addItemWithIcon(context.getResources().getString(res), icon, listener);
    }

    public ListMenuItem addItemWithIcon(String title, int iconRes, OnMenuItemClickListener listener) {
        Drawable icon = null;
        // -1 means no icon; bindItemView then falls back to the theme drawable for the item's
        // category.
        if (iconRes != -1) {
            icon = theme.getDrawable(iconRes);
        }
        ListMenuItem item = new ListMenuItem(icon, title);
        item.applyClickListener(listener);
        addItem(item);
        return item;
    }

    protected void bindItemView(TextView view, ListMenuItem item, int position) {
        try {
            // Records the label's parent as the item's view; refreshLabels finds the label again
            // through it.
            item.attachView((View) view.getParent());

            Drawable icon = item.getIcon();
            if (icon == null) {
                icon = theme.getDrawable(item.getCategory());
                item.applyIcon(icon);
            }
            // A tint color of 0 means no tint; otherwise the icon is retinted on every bind.
            if (tintColor != 0) {
                icon = DensityUtil.tint(icon, tintColor);
            }

            if (icon != null) {
                int w = context.getResources().getDimensionPixelSize(R.dimen.menu_button_icon_size);
                icon.setBounds(0, 0, w, w);
            }

            // With names shown, the icon sits above the text, and a missing title is filled from
            // the rank as a string resource and stored on the item. Without names, the icon sits
            // left of an empty, unpadded label.
            if (AppSettings.getInstance().isToolbarShowName()) {
                CharSequence label = item.getTitle();
                if (label == null) {
                    label = context.getString(item.getRank());
                    item.applyTitle(label);
                }
                view.setCompoundDrawables(null, icon, null, null);
                view.setText(label);
            } else {
                view.setCompoundDrawables(icon, null, null, null);
                view.setText("");
                view.setPadding(0, 0, 0, 0);
            }

            // Let the parent item view handle the clicks.
            view.setClickable(false);

            item.setTitleColor(textColor);
            view.setTextColor(textColor);

            // Only a missing handler is filled in, so a caller's own long-press action is kept;
            // the default handler toasts the title.
            if (item.getActionHandler() == null) {
                item.setActionHandler(new ListMenuItem.ItemActionHandler() {

                    @Override
                    public void onAction(ListMenuItem item) {
                        ToastHelper.showToast(context, item.getTitle(), Toast.LENGTH_SHORT);
                    }
                });
            }
        } catch (Exception e) {
            // A failure while binding is printed and swallowed, so addItem still adds the item and
            // its view.
            e.printStackTrace();
        }
    }

    public void addItem(final ListMenuItem item) {
        LayoutInflater inflater = InflaterProvider.from(context);
        View view = inflater.inflate(R.layout.swipe_bar_label_item, null);
        final TextView label = (TextView) view.findViewById(R.id.tv_lmi_text);
        // items.size() before the add is the position the item is about to take.
        bindItemView(label, item, items.size());
        items.add(item);
        // Zero width with weight 1 splits the bar evenly; for example, four items each get a
        // quarter.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT);
        label.setSingleLine();

        params.weight = 1;
        params.gravity = Gravity.CENTER;
        ((LinearLayout) container).addView(view, params);

        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are ignored while the item is disabled.
                if (item.isEnabled()) {
                    // An enabled item with no click listener also does nothing on click.
                    if (item.getClickListener() != null) {
                        item.getClickListener().onMenuItemClick(item);
                    }
                }
            }
        });

        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                item.notifyActionHandler();
                return true;
            }
        });

        view.setFocusable(true);
    }

    @Override
    public void onThemeChanged() {
        super.onThemeChanged();

        // Once the listener is dropped, later changes to the name setting no longer refresh the
        // labels.
        FexApplication.getInstance().unregisterPreferenceListener(settingsListener);
    }

    public void refreshLabels() {
        final int len = items.size();
        for (int i = 0; i < len; i++) {
            final ListMenuItem item = items.get(i);
            // Rebinding reapplies the icon, tint, label layout and text color to every item in
            // order.
            TextView label = (TextView) item.getView().findViewById(R.id.tv_lmi_text);
            bindItemView(label, item, i);
        }
    }

    /**
     * Remove all items from menu.
     */
    public void clearItems() {
        items.clear();
        ((LinearLayout) container).removeAllViews();
    }
}
