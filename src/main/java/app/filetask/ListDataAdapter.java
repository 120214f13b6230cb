/*
 * Adapter base that keeps items in an ArrayList and gives each a stable id through the parent's id
 * map. Ids are registered before an item is stored. Removal, reordering, replacement and clearing
 * all notify observers. replaceItems clears every id first, so the new items get fresh ids.
 */
package app.filetask;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class ListDataAdapter extends ListAdapterWithIds {
    private Context context;
    private ArrayList<Object> items = new ArrayList();

    public ListDataAdapter(Context context, List<?> items) {
        this.context = context;
        // Initial items get ids and are stored without a change notification.
        addAllItems(items);
    }

    private void moveItem(List list, int from, int to) {
        // Removing first shifts later items down, so to is an index into the shortened list. For
        // example, moving from 0 to 2 in [a, b, c, d] gives [b, c, a, d].
        list.add(to, list.remove(from));
    }

    private void addAllItems(List<?> newItems) {
        registerItems(newItems);
        this.items.addAll(newItems);
    }

    public void removeItemAt(int position) {
        // The id is dropped before the item leaves the list, because the lookup needs the item at
        // that position.
        unregisterItem(getItem(position));
        this.items.remove(position);
        notifyDataSetChanged();
    }

    public void reorder(int from, int to) {
        // A target at or past the count is ignored. The from index must already be valid.
        if (to < getCount()) {
            moveItem(this.items, from, to);
            notifyDataSetChanged();
        }
    }

    public void replaceItems(List<?> newItems) {
        clearItems();
        addAllItems(newItems);
        notifyDataSetChanged();
    }

    public boolean isMovable(int position) {
        return true;
    }

    public void addItem(Object item) {
        registerItem(item);
        this.items.add(item);
        notifyDataSetChanged();
    }

    public void clearItems() {
        clearIds();
        this.items.clear();
        notifyDataSetChanged();
    }

    public List<Object> getItems() {
        return this.items;
    }

    protected Context getContext() {
        return this.context;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }
}
