/*
 * Shows menu items in a two-column grid. Item slot i goes to the left column when even and the
 * right column when odd, so row r holds slots 2r and 2r+1. setItems computes the row count, grows
 * or shrinks a cache of reusable view holders, and binds each item to its slot. Button tags carry
 * slot indices back to the click listeners. Those look the item up in items, perform its click and
 * call the abstract onItemClick with the index shifted by itemOffset.
 */
package app.filetask;

import android.support.v4.graphics.drawable.DrawableCompat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.drawable.DrawableWrapper;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 网格条目面板
 */

public abstract class ItemGridPanel implements MenuPopup.MenuContent {

    /**
     * Replaced wholesale by setItems; the listeners read it by slot index through getItem.
     */
    protected List<ListMenuItem> items = new LinkedList<ListMenuItem>();
    private Context context;
    private ThemeManager theme;

    /**
     * Keyed by slot index. Holders are created once and only hidden afterwards, never removed, so
     * growing the grid again reuses existing views.
     */
    private SparseArray<ItemHolder> holderCache = new SparseArray<>();
    private View rootView;
    private LinearLayout leftColumn;
    private LinearLayout rightColumn;
    /**
     * Added to the slot index to form the commandId passed to onItemClick.
     */
    private int itemOffset;
    private int rowCount;

    public ItemGridPanel(Context context, int offset) {
        this.context = context;
        this.itemOffset = offset;

        theme = ThemeManager.getInstance();

        initViews();
    }

    /**
     * An item without an icon gets its category drawable, tinted and stored with applyIcon so
     * later binds reuse it. A DrawableWrapper icon is tinted in place. Any other icon is replaced
     * for this bind by the result of tintDrawable, which is not stored on the item.
     */
    private void bindItem(ListMenuItem item, ItemHolder holder, boolean ignoreDivider) {
        Button button = holder.button;

        Drawable icon = item.getIcon();
        if (icon == null) {
            icon = DensityUtil.tintDrawable(theme.getDrawable(item.getCategory()), theme.getColor(R.color.item_grid_icon_tint));
            item.applyIcon(icon);
        } else {

            if (icon instanceof DrawableWrapper){
                DrawableCompat.setTint(icon,theme.getColor(R.color.item_grid_icon_tint));
            }else{

                icon = DensityUtil.tintDrawable(icon, theme.getColor(R.color.item_grid_icon_tint));
            }
        }

        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.item_grid_icon_size);
        // setCompoundDrawables draws using the drawable's own bounds, so they must be set here to
        // the fixed icon size.
        icon.setBounds(0, 0, iconSize, iconSize);
        button.setCompoundDrawables(icon, null, null, null);

        CharSequence title = item.getTitle();
        if (title == null) {
            // A null title falls back to the rank, used as a string resource id, as the long-click
            // toast also does.
            button.setText(item.getRank());
        } else {
            button.setText(title);
        }

        holder.divider.setVisibility(ignoreDivider ? View.GONE : View.VISIBLE);

        holder.show();
    }

    private void initViews() {
        rootView = InflaterProvider.getInflater(context).inflate(R.layout.item_grid_panel, null);

        leftColumn = (LinearLayout) rootView.findViewById(R.id.left_column);
        rightColumn = (LinearLayout) rootView.findViewById(R.id.right_column);
    }

    /**
     * Growing from 2 to 4 rows prepares slots 4 to 7: missing holders are created and added to the
     * column matching their parity, and every one of these slots is reset. Shrinking from 4 to 2
     * rows hides slots 4 to 7.
     */
    private void updateRowCount(int count) {
        if (count > rowCount) {
            for (int i = rowCount * 2; i < count * 2; i++) {
                ItemHolder holder = holderCache.get(i);
                if (holder == null) {
                    holder = createHolder(i);
                    holderCache.put(i, holder);

                    if (i % 2 == 0) {
                        leftColumn.addView(holder.view);
                    } else {
                        rightColumn.addView(holder.view);
                    }
                }
                holder.reset();
            }
        } else if (count < rowCount) {
            for (int i = count * 2; i < rowCount * 2; i++) {
                // These holders exist because they were created when the row count last grew to
                // rowCount.
                holderCache.get(i).hide();
            }
        }
        rowCount = count;
    }

    @Override
    public View getView() {
        return rootView;
    }

    protected ItemHolder createHolder(int index) {
        LinearLayout layout = (LinearLayout) InflaterProvider.getInflater(context).inflate(R.layout.item_grid_panel_item, null);
        Button button = (Button) layout.findViewById(R.id.item_button);
        View divider = layout.findViewById(R.id.item_bottom_divider);

        ItemHolder holder = new ItemHolder();
        holder.view = layout;
        holder.button = button;
        holder.divider = divider;
        // The tag stores the slot index that both listeners read back.
        holder.button.setTag(index);
        holder.button.setOnClickListener(clickListener);
        holder.button.setOnLongClickListener(longClickListener);
        return holder;
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (Integer) view.getTag();

            ListMenuItem item = getItem(index);
            if (item != null) {
                item.performClick();
                onItemClick(index + itemOffset, item);
            }
        }
    };

    private OnLongClickListener longClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View v) {
            // The long press is reported as handled even when no toast is shown and no handler is
            // notified.
            if (v != null && v.getTag() != null) {
                int index = (Integer) v.getTag();

                ListMenuItem item = getItem(index);
                if (item != null && context != null) {
                    if (item.getActionHandler() == null) {
                        CharSequence title = item.getTitle();
                        if (title == null) {
                            title = context.getString(item.getRank());
                        }

                        ToastHelper.showToast(context, title, Toast.LENGTH_SHORT);
                    } else {
                        item.notifyActionHandler();
                    }
                }
            }
            return true;
        }
    };

    public abstract void onItemClick(int commandId, ListMenuItem item);

    @Override
    public void setItems(List<ListMenuItem> itemList) {
        items = itemList;

        final int count = items.size();

        // Rows round up; for example, 5 items need 3 rows, which means slots 0 to 5.
        final int rows = (count + 1) / 2;
        if (rows != rowCount) {
            updateRowCount(rows);
        }

        for (int i = 0; i < count; i++) {
            ListMenuItem item = itemList.get(i);

            ItemHolder holder = holderCache.get(i);
            // Only the last row hides its divider; with 3 rows, slots 4 and 5 give 4/2+1 = 3.
            boolean ignoreDivider = (i / 2 + 1 == rowCount);

            bindItem(item, holder, ignoreDivider);
        }

        // With an odd count, the spare right-hand slot at index count is bound to the first item
        // and made INVISIBLE. It keeps its space, so the last row lines up, but cannot be seen or
        // clicked.
        if (count % 2 == 1) {
            ItemHolder holder = holderCache.get(count);
            if (holder != null) {
                bindItem(itemList.get(0), holder, false);
                holder.view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Any exception, such as an out-of-range index, yields null, and both listeners ignore null.
     */
    public ListMenuItem getItem(int i) {
        try {
            return items.get(i);
        } catch (Exception e) {
            return null;
        }
    }

    public class ItemHolder {

        private View view;
        private Button button;
        private View divider;

        /**
         * Clears the icon and text left from an earlier bind and makes the slot visible again.
         */
        public void reset() {
            view.setVisibility(View.VISIBLE);

            button.setCompoundDrawables(null, null, null, null);
            button.setText(null);
        }

        public void show() {
            view.setVisibility(View.VISIBLE);
        }

        /**
         * GONE removes the slot from the column's layout, unlike the INVISIBLE spare slot in
         * setItems.
         */
        public void hide() {
            view.setVisibility(View.GONE);
        }
    }
}
