package app.filetask;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the item list and the id map in step: every add registers and every removal unregisters.
 */
public abstract class ListDataAdapter extends ListAdapterWithIds {
    private Context context;
    private ArrayList<Object> items = new ArrayList();

    public ListDataAdapter(Context paramContext, List<?> paramList) {
        this.context = paramContext;
        addAllItems(paramList);
    }

    private void moveItem(List paramList, int paramInt1, int paramInt2) {
        // Remove, then insert: moving 1 to 3 in [A,B,C,D,E] gives [A,C,D,B,E].
        paramList.add(paramInt2, paramList.remove(paramInt1));
    }

    private void addAllItems(List<?> paramList) {
        registerItems(paramList);
        this.items.addAll(paramList);
    }

    public void removeItemAt(int paramInt) {
        // Unregister first, while the index still points at the item.
        unregisterItem(getItem(paramInt));
        this.items.remove(paramInt);
        notifyDataSetChanged();
    }

    public void reorder(int paramInt1, int paramInt2) {
        // Only the target index is checked. Ids follow their items, so no re-registration is
        // needed.
        if (paramInt2 < getCount()) {
            moveItem(this.items, paramInt1, paramInt2);
            notifyDataSetChanged();
        }
    }

    public void replaceItems(List<?> paramList) {
        clearItems();
        addAllItems(paramList);
        notifyDataSetChanged();
    }

    public boolean isMovable(int paramInt) {
        return true;
    }

    public void addItem(Object paramObject) {
        registerItem(paramObject);
        this.items.add(paramObject);
        notifyDataSetChanged();
    }

    public void clearItems() {
        clearIds();
        this.items.clear();
        notifyDataSetChanged();
    }

    public List<Object> getItems() {
        // Live list; changes made through it skip id registration.
        return this.items;
    }

    protected Context getContext() {
        return this.context;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int paramInt) {
        return this.items.get(paramInt);
    }
}
