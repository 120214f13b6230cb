package app.filetask;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A list of sections, each a header row and, while it is expanded, the rows of its items. A tap
 * on a header expands or collapses it; a tap on an item opens it, or in selection (or when the
 * adapter is selectable) selects it, as a long press does.
 */
public abstract class SectionedAdapter<S, I> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_SECTION = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * A section's header: its index and the row it is on now.
     */
    public static class ItemHolder {
        public int section;
        public int position;
    }

    /**
     * An item as selected: its section's header and the item.
     */
    public static class SelectedItem {
        public final ItemHolder section;
        public final Object item;

        public SelectedItem(ItemHolder section, Object item) {
            this.section = section;
            this.item = item;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof SelectedItem && ((SelectedItem) o).section == section && ((SelectedItem) o).item == item;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(item);
        }
    }

    public interface ItemClickListener<S, I> {
        void onItemClick(int section, SelectedItem selectedItem, I item);

        void onSectionClick(int section, ItemHolder holder, S section1);
    }

    public interface ItemChangeListener {
        void onExpanded(int position);

        void onCollapsed(int position);
    }

    protected final Context context;
    private final List<S> sections = new ArrayList<>();
    private final List<List<I>> sectionItems = new ArrayList<>();
    private final List<ItemHolder> holders = new ArrayList<>();
    private SparseBooleanArray expansions = new SparseBooleanArray();
    // Each row: its section and its item's index there, -1 for the header.
    private final List<int[]> rows = new ArrayList<>();
    private boolean selectable = true;
    private ItemClickListener<S, I> clickListener;
    private ItemChangeListener changeListener;

    public SectionedAdapter(Context context, Map<S, List<I>> data) {
        this.context = context;
        if (data != null) {
            setData(data, new SparseBooleanArray());
        }
    }

    protected abstract RecyclerView.ViewHolder onCreateSectionHolder(ViewGroup parent);

    protected abstract void onBindSection(RecyclerView.ViewHolder holder, S section, boolean expanded);

    protected abstract RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent);

    protected abstract void onBindItem(RecyclerView.ViewHolder holder, I item);

    /**
     * Selects the item, or leaves it.
     */
    protected abstract void toggleSelection(SelectedItem selectedItem, I item);

    /**
     * Whether a tap selects rather than opens.
     */
    protected boolean isSelecting() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setOnItemClickListener(ItemClickListener<S, I> listener) {
        this.clickListener = listener;
    }

    public void setOnItemChangeListener(ItemChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * The sections in the map's order, each expanded where expansions says so.
     */
    public void setData(Map<S, List<I>> data, SparseBooleanArray expansions) {
        sections.clear();
        sectionItems.clear();
        holders.clear();
        for (Map.Entry<S, List<I>> entry : data.entrySet()) {
            ItemHolder holder = new ItemHolder();
            holder.section = sections.size();
            holders.add(holder);
            sections.add(entry.getKey());
            sectionItems.add(new ArrayList<>(entry.getValue()));
        }
        this.expansions = expansions;
        buildRows();
        notifyDataSetChanged();
    }

    private void buildRows() {
        rows.clear();
        for (int s = 0; s < sections.size(); s++) {
            holders.get(s).position = rows.size();
            rows.add(new int[]{s, -1});
            if (expansions.get(s)) {
                for (int i = 0; i < sectionItems.get(s).size(); i++) {
                    rows.add(new int[]{s, i});
                }
            }
        }
    }

    /**
     * The section whose header is on the row, or null.
     */
    public Object getSectionAt(int position) {
        return position >= 0 && position < rows.size() && rows.get(position)[1] < 0 ? sections.get(rows.get(position)[0]) : null;
    }

    public void removeItem(SelectedItem selectedItem) {
        int section = selectedItem.section.section;
        int index = sectionItems.get(section).indexOf(selectedItem.item);
        if (index < 0) {
            return;
        }
        sectionItems.get(section).remove(index);
        int row = expansions.get(section) ? selectedItem.section.position + 1 + index : -1;
        buildRows();
        if (row >= 0) {
            notifyItemRemoved(row);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position)[1] < 0 ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_SECTION ? onCreateSectionHolder(parent) : onCreateItemHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] row = rows.get(position);
        final int section = row[0];
        final ItemHolder header = holders.get(section);
        if (row[1] < 0) {
            onBindSection(holder, sections.get(section), expansions.get(section));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean expand = !expansions.get(section);
                    expansions.put(section, expand);
                    buildRows();
                    notifyDataSetChanged();
                    if (changeListener != null) {
                        if (expand) {
                            changeListener.onExpanded(header.position);
                        } else {
                            changeListener.onCollapsed(header.position);
                        }
                    }
                    if (clickListener != null) {
                        clickListener.onSectionClick(section, header, sections.get(section));
                    }
                }
            });
            return;
        }
        final I item = sectionItems.get(section).get(row[1]);
        final SelectedItem selectedItem = new SelectedItem(header, item);
        onBindItem(holder, item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelecting()) {
                    toggleSelection(selectedItem, item);
                    notifyDataSetChanged();
                } else if (clickListener != null) {
                    clickListener.onItemClick(section, selectedItem, item);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggleSelection(selectedItem, item);
                notifyDataSetChanged();
                return true;
            }
        });
    }
}
