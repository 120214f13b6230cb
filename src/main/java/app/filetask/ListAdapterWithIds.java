package app.filetask;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Ids come from a counter that only increases, so an id is never reused after unregister or clear.
 * That keeps hasStableIds truthful.
 */
public abstract class ListAdapterWithIds extends BaseAdapter implements ReorderableAdapter {
    private int nextId = 0;
    private HashMap<Object, Integer> idMap = new HashMap();

    protected void registerItem(Object item) {
        this.idMap.put(item, Integer.valueOf(this.nextId++));
    }

    protected void registerItems(List<?> items) {
        for (Object item : items) {
            registerItem(item);
        }
    }

    protected void unregisterItem(Object item) {
        this.idMap.remove(item);
    }

    protected void clearIds() {
        this.idMap.clear();
    }

    public final long getItemId(int position) {
        // Bounds use the item count, since equal items share one entry in the id map and its
        // size can be below the item count.
        if ((position < 0) || (position >= getCount())) {
            return -1L;
        }
        // Unboxing throws if the item at this position was never registered.
        return this.idMap.get(getItem(position)).intValue();
    }

    public final boolean hasStableIds() {
        return true;
    }
}
