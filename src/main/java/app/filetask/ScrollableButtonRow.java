/*
 * Lays out menu items as full-width buttons stacked in a scroll view, reusing one cached button
 * view per position across calls to setItems. setItems grows or hides cached buttons to match the
 * list size and binds an icon and label to each. It then scrolls to the top and hides the loading
 * and footer views. A click runs the item's own click and then onItemSelected with the position
 * shifted by itemOffset. A long click runs the item's action handler or, if it has none, toasts
 * its title.
 */
package app.filetask;

import android.support.v4.graphics.drawable.DrawableCompat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.drawable.DrawableWrapper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESScrollView;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * A list of menu buttons inside a scroll view.
 *
 */
public abstract class ScrollableButtonRow implements MenuPopup.MenuContent {

    /**
     * Row item holder.
     */
    public class ItemHolder {
        private View itemView;
        private Button button;

        public void show() {
            itemView.setVisibility(View.VISIBLE);
        }

        public void hide() {
            itemView.setVisibility(View.GONE);
        }
    }

    private ESScrollView scrollView;
    private LinearLayout itemContainer;
    private View footerView;
    private View loadingView;
    private View root;

    protected List<ListMenuItem> items = new LinkedList<>();
    /**
     * Holders are keyed by position. When the list shrinks they are only hidden, never removed, so
     * every position below the largest count reached has a holder.
     */
    private SparseArray<ItemHolder> buttonCache;
    private Context context;
    /**
     * Added to a position before it is passed to onItemSelected; MenuPopup passes its columnCount
     * here.
     */
    private int itemOffset;
    /**
     * The number of positions currently shown, which can be lower than the number of cached
     * holders.
     */
    private int itemCount;
    boolean updating = false;
    private ThemeManager theme;

    public ScrollableButtonRow(Context context, int itemOffset) {
        buttonCache = new SparseArray<>();
        this.context = context;
        this.itemOffset = itemOffset;
        theme = ThemeManager.getInstance();
        inflateViews();
    }

    private OnClickListener itemClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the position set in createButtonHolder. getItem returns null when that
            // position is past the current list, and the click then does nothing.
            int position = (int) v.getTag();
            final ListMenuItem item = getItem(position);
            if (item != null) {
                item.performClick();
                // The item's own action runs first. For example, with itemOffset 5, position 2 is
                // reported as rank 7.
                onItemSelected(position + itemOffset, item);
            }
        }
    };

    private OnLongClickListener itemLongClick = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            int position = (int) v.getTag();
            final ListMenuItem item = getItem(position);
            if (item != null) {
                if (item.getActionHandler() == null) {
                    CharSequence title = item.getTitle();
                    if (title == null) {
                        // Without a title, the rank is used as a string resource id.
                        title = context.getString(item.getRank());
                    }
                    ToastHelper.showToast(context, title, Toast.LENGTH_SHORT);
                } else {
                    item.notifyActionHandler();
                }
            }
            return true;
        }
    };

    private void bindButton(ListMenuItem item, ItemHolder holder, boolean first) {
        final Button button = holder.button;

        Drawable icon = item.getIcon();
        // A missing icon is fetched from the theme by category, tinted, and stored on the item, so
        // later binds reuse it and only retint it.
        if (icon == null) {
            icon = theme.getDrawable(item.getCategory());
            icon = DensityUtil.tint(icon, theme.getColor(R.color.button_text_color));
            item.applyIcon(icon);
        } else if (icon instanceof DrawableWrapper) {
            DrawableCompat.setTint(icon, theme.getColor(R.color.button_text_color));
        } else {
            DensityUtil.tint(icon, theme.getColor(R.color.button_text_color));
        }
        int w = context.getResources()
            .getDimensionPixelSize(R.dimen.menu_button_icon_size);
        // Every icon is drawn as a square of menu_button_icon_size at the button's left edge.
        icon.setBounds(0, 0, w, w);
        button.setCompoundDrawables(icon, null, null, null);
        CharSequence label = item.getTitle();
        if (label == null) {
            // Without a title, the rank goes to setText as a string resource id.
            button.setText(item.getRank());
        } else {
            button.setText(label);
        }

        holder.show();
    }

    private void updateItemCount(int count) {
        // Shrinking hides the holders from count up to the old count; growing either reshows
        // cached holders or creates new ones. New views go in at index 0, so higher positions sit
        // above lower ones. Growing from 0 to 3 gives the container order 2, 1, 0, and a later
        // growth to 4 puts 3 on top.
        if (itemCount > count) {
            for (int i = count; i < itemCount; i++) {
                ItemHolder holder = buttonCache.get(i);
                holder.hide();
            }
        } else {
            for (int i = itemCount; i < count; i++) {
                ItemHolder holder = buttonCache.get(i);
                if (holder == null) {
                    holder = createButtonHolder(i);
                    buttonCache.put(i, holder);

                    itemContainer.addView(holder.itemView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            context.getResources().getDimensionPixelSize(R.dimen.button_height)));
                } else {
                    holder.show();
                }
            }
        }
        itemCount = count;
    }

    private void inflateViews() {
        LayoutInflater inflater = InflaterProvider.from(context);
        root = inflater.inflate(R.layout.scrollable_button_row, null);

        scrollView = (ESScrollView) root.findViewById(R.id.scroller);
        loadingView = root.findViewById(R.id.loading);
        footerView = root.findViewById(R.id.abdrill);

        scrollView.getView();
        scrollView.setOnScrollListener(new ESScrollView.OnScrollListener() {

            @Override
            public void onScrollStopped() {
            }

            @Override
            public void onScrolled() {
            }

            @Override
            public void onScrollStarted() {
            }
        });

        itemContainer = (LinearLayout) root.findViewById(R.id.item_container);
    }

    @Override
    public View getView() {
        return root;
    }

    protected ItemHolder createButtonHolder(int position) {
        LayoutInflater inflater = InflaterProvider.from(context);
        LinearLayout button = (LinearLayout) inflater.inflate(R.layout.button_menu_item, null);
        Button label = (Button) button.findViewById(R.id.label);
        ItemHolder holder = new ItemHolder();
        holder.itemView = button;
        holder.button = label;
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(itemClick);
        holder.itemView.setOnLongClickListener(itemLongClick);
        return holder;
    }

    public abstract void onItemSelected(int rank, ListMenuItem item);

    @Override
    public void setItems(List<ListMenuItem> items) {
        this.items = items;

        final int len = this.items.size();
        // Only a change in size touches the cache. Every position is rebound either way, and
        // binding also reshows its holder.
        if (len != itemCount) {
            updateItemCount(len);
        }
        for (int i = 0; i < len; i++) {
            ItemHolder holder = buttonCache.get(i);
            ListMenuItem item = this.items.get(i);
            bindButton(item, holder, i == 0 ? true : false);
        }

        showContent();
    }

    public ListMenuItem getItem(int rank) {
        try {
            // Any failure, such as an index past the end, becomes null instead of an exception.
            return items.get(rank);
        } catch (Exception e) {
            return null;
        }
    }

    public void showContent() {
        itemContainer.setVisibility(View.VISIBLE);

        ESScrollView.scrollToTop(scrollView, itemContainer);
        loadingView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        updating = false;
    }

    public void resetScroll() {
        // Called by MenuPopup each time its window is shown, before the posted onReset.
        ESScrollView.scrollToTop(scrollView, itemContainer);
    }

    /**
     * Hook that MenuPopup runs one message-loop turn after showing; it does nothing here.
     */
    public void onReset() {
    }
}
