/*
 * Displays the builder's item list in a RecyclerView, creating each row's holder by reflection
 * from the class registered for the item's view type. The list and holder types come from the
 * shared builder, while the current selection lives here and is passed to each holder when bound.
 * Row clicks go to one listener with position, holder and item.
 */
package com.rennenia.common.widget.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.rennenia.common.widget.dialog.vh.AbstractDialogViewHolder;
import com.rennenia.common.widget.dialog.vh.EmptyViewHolder;

public class ItemAdapter extends RecyclerView.Adapter<AbstractDialogViewHolder> {
    protected CustomDialog.CustomDialogBuilder builder;
    /**
     * Starts from builder.selectedIndex and changes only through setSelectedIndex; the builder's
     * copy is never updated.
     */
    protected int selectedIndex;
    protected OnItemClickListener itemClickListener;

    public ItemAdapter(CustomDialog.CustomDialogBuilder builder) {
        this.builder = builder;
        this.selectedIndex = builder.selectedIndex;
    }

    /**
     * Returns null instead of throwing when there is no list or the position is at or past its
     * end.
     */
    protected ItemData getItem(int position) {
        if (builder == null || builder.items == null || position >= builder.items.size())
            return null;

        return builder.items.get(position);
    }

    /**
     * Calls the registered class's public constructor taking the parent ViewGroup; any failure,
     * such as an unregistered type or missing constructor, is printed and replaced by an
     * EmptyViewHolder.
     */
    public AbstractDialogViewHolder createHolder(ViewGroup parent, int viewType) {
        AbstractDialogViewHolder holder = null;
        if (builder != null) {
            try {
                holder = builder.viewHolderTypes.get(viewType).getConstructor(ViewGroup.class).newInstance(parent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (holder == null)
            holder = new EmptyViewHolder(parent);

        return holder;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * The click handler captures position and item at bind time; setSelectedIndex rebinds every
     * row, refreshing them.
     */
    public void bindHolder(final AbstractDialogViewHolder holder, final int position) {
        if (holder == null)
            return;

        final ItemData data = getItem(position);
        holder.onBindData(data, position == selectedIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(position, holder, data);
            }
        });
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (builder == null || builder.items == null) ? 0 : builder.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ItemData data = getItem(position);
        return data == null ? 0 : data.viewType;
    }

    @Override
    public void onBindViewHolder(AbstractDialogViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public AbstractDialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, AbstractDialogViewHolder holder, ItemData data);
    }
    /**
     * viewType is fixed at construction and must be an id from addViewHolderType; the adapter
     * passes the item to the holder and reads none of text, selected or value.
     */
    public static class ItemData {
        private int viewType;
        public ItemData(int viewType) {
            this.viewType = viewType;
        }

        public CharSequence text;
        public boolean selected;
        public Object value;
    }
}
