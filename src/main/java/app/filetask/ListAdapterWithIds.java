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

    protected void registerItem(Object paramObject) {
        HashMap localHashMap = this.idMap;
        int i = this.nextId;
        this.nextId = (i + 1);
        localHashMap.put(paramObject, Integer.valueOf(i));
    }

    protected void registerItems(List<?> paramList) {
        for (Object localObject : paramList) {
            registerItem(localObject);
        }
    }

    protected void unregisterItem(Object paramObject) {
        this.idMap.remove(paramObject);
    }

    protected void clearIds() {
        this.idMap.clear();
    }

    public final long getItemId(int paramInt) {
        // Bounds use the item count, since equal items share one entry in the id map and its
        // size can be below the item count.
        if ((paramInt < 0) || (paramInt >= getCount())) {
            return -1L;
        }
        Object localObject = getItem(paramInt);
        // Unboxing throws if the item at this position was never registered.
        return ((Integer) this.idMap.get(localObject)).intValue();
    }

    public final boolean hasStableIds() {
        return true;
    }
}
