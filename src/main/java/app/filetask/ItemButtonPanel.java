/*
 * Shows a list of menu items as a column of buttons inside a popup and passes taps on to the
 * subclass. The root layout is inflated once, in the constructor. setItems then brings the number
 * of visible rows into line with the list through updateCount and binds each item's icon and title
 * to its row's button. Each row view carries its position as a tag. The listeners turn that tag
 * back into an item through getItem, and taps reach onItemClick with the constructor's offset
 * added.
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
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastHelper;

import java.util.LinkedList;
import java.util.List;

public abstract class ItemButtonPanel
        implements MenuPopup.MenuContent
{
    protected List<ListMenuItem> items = new LinkedList<ListMenuItem>();
    private Context context;
    private View rootView;
    private LinearLayout buttonContainer;
    /**
     * Row holders keyed by position. Entries are only ever added, so a row hidden when the list
     * shrinks is shown again, not rebuilt, when the list grows.
     */
    private SparseArray<ItemHolder> holders = new SparseArray<ItemHolder>();
    /**
     * Number of visible rows; holders exist and are shown for positions 0 to count-1.
     */
    private int count;
    private ThemeManager theme;
    /**
     * Added to each position passed to onItemClick. With offset 4, the second row (tag 1) reports
     * position 5.
     */
    private int offset;

    public ItemButtonPanel(Context context, int offset)
    {
        this.context = context;
        this.offset = offset;
        theme = ThemeManager.getInstance();
        // Inflating here means getView returns the root right after construction, and
        // buttonContainer is ready before the first setItems adds rows to it.
        inflateLayout();
    }

    private void bindItem(ListMenuItem item, ItemHolder holder, boolean hasTopDivider)
    {
        Button button = holder.button;
        Drawable d = item.getIcon();
        // An item with no icon gets one built from the theme drawable for its category, tinted,
        // and stored back on the item, so later binds take the branch that re-tints the existing
        // icon.
        if (d == null)
        {
            d = DensityUtil.tintDrawable(theme.getDrawable(item.getCategory()),
                    theme.getColor(R.color.toolbar_alphablack));
            item.applyIcon(d);
        }
        else
        {
            if (d instanceof DrawableWrapper)
            {
                DrawableCompat.setTint(d, theme.getColor(R.color.toolbar_alphablack));
            }
            else
            {
                DensityUtil.tintDrawable(d, theme.getColor(R.color.toolbar_alphablack));
            }
        }
        int topIconSize = context.getResources().getDimensionPixelSize(R.dimen.topfolderExpand_iconSize);
        // setCompoundDrawables draws with the drawable's own bounds, so the square icon size is
        // set first; an unbounded drawable would draw at zero size.
        d.setBounds(0, 0, topIconSize, topIconSize);
        button.setCompoundDrawables(d, null, null, null);

        CharSequence title = item.getTitle();
        // With no title, the rank goes to setText(int), so it must be a string resource id; the
        // long-click toast reads it the same way.
        if (title == null)
        {
            button.setText(item.getRank());
        }
        else
        {
            button.setText(title);
        }

        holder.show();

    }


    private void inflateLayout()
    {
        LayoutInflater inflater = InflaterProvider.getInflater(context);
        rootView = inflater.inflate(R.layout.topfolder_expand_view, null);
        buttonContainer = (LinearLayout) rootView.findViewById(R.id.topfolder_button_container);
    }

    /**
     * Hides rows from newCount up when the list shrinks, and shows or creates rows from the old
     * count up when it grows. Going from 5 to 3 hides rows 3 and 4; going back to 6 shows those
     * two again and creates row 5.
     */
    private void updateCount(int newCount)
    {
        if (count > newCount)
        { // newCount < count
            for (int i = newCount; i < count; i++)
            {
                ItemHolder h = holders.get(i);
                h.hide();
            }
        }
        else
        { // newCount > count
            for (int i = count; i < newCount; i++)
            {
                ItemHolder h = holders.get(i);
                if (h == null)
                {
                    h = createHolder(i);
                    holders.put(i, h);
                    buttonContainer.addView(h.view,
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    context.getResources().getDimensionPixelSize(R.dimen.topfolderExpand_height)
                            ));
                }
                else
                {
                    h.show();
                }
            }
        }
        count = newCount;
    }


    @Override
    public View getView()
    {
        return rootView;
    }

    protected ItemHolder createHolder(int position)
    {
        LayoutInflater inflater = InflaterProvider.getInflater(context);
        LinearLayout itemContainer = (LinearLayout) inflater.inflate(R.layout.es_popup_menu_item, null);
        Button title = (Button) itemContainer.findViewById(R.id.title);
        ItemHolder holder = new ItemHolder();
        holder.view = itemContainer;
        holder.button = title;
        // The tag is the row's position within this panel, before offset is added; both listeners
        // cast it back to Integer.
        holder.view.setTag(position);
        holder.view.setOnClickListener(clickListener);
        holder.view.setOnLongClickListener(longClickListener );
        return holder;
    }

    /**
     * Any exception from the lookup, such as an index past the end of the list, yields null, and
     * both listeners then ignore the event.
     */
    public ListMenuItem getItem(int position)
    {
        try
        {
            return items.get(position);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private OnClickListener clickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int tag = (Integer)v.getTag();
            ListMenuItem item = getItem(tag);
            if (item != null)
            {
                item.performClick();
                onItemClick(tag + offset, item);
            }
        }
    };

    private OnLongClickListener longClickListener = new OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            int tag = (Integer)v.getTag();
            ListMenuItem item = getItem(tag);
            if (item != null)
            {
                if(item.getActionHandler() == null){
                    CharSequence title = item.getTitle();
                    if(title == null){
                        title = context.getString(item.getRank());
                    }
                    ToastHelper.showToast(context, title, Toast.LENGTH_SHORT);
                }else{
                    item.notifyActionHandler();
                }
            }
            // Returns true even when no item matched, so every long press is consumed and no
            // ordinary click follows it.
            return true;
        }
    };

    abstract public void onItemClick(int position, ListMenuItem item);

    @Override
    public void setItems(List<ListMenuItem> items)
    {
        this.items = items;
        int newSize = items.size();
        // items must not be null. Rows are added or hidden only when the size changes, but every
        // item is rebound on each call; an empty list hides all rows.
        if (newSize != count)
        {
            updateCount(newSize);
        }

        for (int i = 0; i < newSize; i++)
        {
            ItemHolder holder = holders.get(i);
            ListMenuItem item = this.items.get(i);
            bindItem(item, holder, i == 0);
        }
    }

    /**
     * hide uses GONE, so hidden rows take no space in the container.
     */
    public class ItemHolder
    {
        private View view;
        private Button button;

        public void show()
        {
            view.setVisibility(View.VISIBLE);
        }

        public void hide()
        {
            view.setVisibility(View.GONE);
        }
    }
}
