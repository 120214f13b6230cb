/*
 * Wraps another RecyclerView adapter and puts header views before its items and footer views after
 * them, all in one position range. With H headers and N inner items, headers take positions 0 to
 * H-1, inner items take H to H+N-1, and footers follow. Each header or footer gets its own
 * view-type key, which onCreateViewHolder maps back to the stored view; every other type goes to
 * the inner adapter. Callers that change the inner data should use the notifyInner methods so
 * positions are shifted by H.
 */
package com.pelvorix.android.ui.view;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.util.SparseArrayCompat;

public class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private RecyclerView.Adapter innerAdapter;

    // Keyed by view type; the key offsets keep header and footer types apart from the inner adapter's
    private SparseArrayCompat<View> headers = new SparseArrayCompat<>();
    private SparseArrayCompat<View> footers = new SparseArrayCompat<>();
    /**
     * The counter only goes up, so a removed footer's key is never reused and footer keys stay in
     * the order the footers were added.
     */
    private int nextFooterId = 200000;

    public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
    }

    public int getWrappedItemCount() {
        return innerAdapter.getItemCount();
    }

    public void addHeader(View header) {
        addHeader(header, false);
    }

    public void addHeader(View header, boolean notify) {
        // Keys follow the current count, so the first header gets 100000 and the second 100001.
        // The inner adapter's own view types must stay outside these ranges.
        int id = headers.size() + 100000;
        headers.put(id, header);
        if (notify) {
            // The new header sits at index H-1, and every position after it shifts. For example,
            // adding a second header inserts at 1 and rebinds from position 2 onward.
            notifyItemInserted(getHeaderCount() - 1);
            if (getItemCount() - getHeaderCount() > 0)
                notifyItemRangeChanged(getHeaderCount(), getItemCount() - getHeaderCount());
        }
    }

    public boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public void removeFooter(View view) {
        synchronized (footers) {
            // Footers are sorted by their increasing keys, so this index is the footer's order.
            // Adding H+N turns it into an adapter position; with H=2 and N=10, footer index 0 is
            // position 12.
            int position = footers.indexOfValue(view);
            if (position != -1) {
                footers.removeAt(position);
                position += getHeaderCount() + getWrappedItemCount();
                notifyItemRemoved(position);
                if ((getItemCount() - position) > 1)
                    notifyItemRangeChanged(position, getItemCount() - position);
            }
        }
    }

    public void addFooter(View footer, boolean notify) {
        int id = nextFooterId++;
        footers.put(id, footer);
        // The new footer has the largest key, so it sorts last and lands at position
        // getItemCount()-1.
        if (notify)
            notifyItemInserted(getItemCount() - 1);
    }

    public boolean isFooterPosition(int position) {
        // Every position at or past H+N is treated as a footer, with no upper bound check.
        return position >= (getHeaderCount() + getWrappedItemCount());
    }

    public int getFooterCount() {
        return footers.size();
    }

    public void notifyInnerItemInserted(int position) {
        this.notifyItemInserted(getHeaderCount() + position);
    }

    public void notifyInnerItemChanged(int position) {
        this.notifyItemChanged(getHeaderCount() + position);
    }

    public void notifyInnerItemRemoved(int position) {
        // An inner position is shifted by the header count; with H=2, inner item 3 is adapter
        // position 5.
        int adapterPos = getHeaderCount() + position;
        this.notifyItemRemoved(adapterPos);
        if ((getItemCount() - adapterPos) > 1)
            this.notifyItemRangeChanged(adapterPos, getItemCount() - adapterPos);
    }

    @Override
    public int getItemCount() {
        return getWrappedItemCount() + getHeaderCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // SparseArrayCompat keeps its keys sorted, and header keys rise with each insertion,
            // so keyAt(position) returns the key of the header at that position.
            return headers.keyAt(position);
        }
        if (isFooterPosition(position)) {
            return footers.keyAt(position - getHeaderCount() - getWrappedItemCount());
        }
        // Inner positions are converted back to 0-based before delegating.
        return innerAdapter.getItemViewType(position - getHeaderCount());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        innerAdapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The existing lookup is kept so that inner items still use their own span sizes.
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();

            // Headers and footers take the full row width
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    // A type found among the header or footer keys fills the whole row, whatever
                    // the span count.
                    if (headers.get(type) != null) {
                        return gridLayoutManager.getSpanCount();
                    }
                    if (footers.get(type) != null) {
                        return gridLayoutManager.getSpanCount();
                    }
                    if (spanSizeLookup != null)
                        return spanSizeLookup.getSpanSize(position);
                    return 1;
                }
            });

            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer views are fixed views with nothing to bind, so only inner positions
        // are passed on, converted to 0-based.
        if (isHeaderPosition(position) || isFooterPosition(position))
            return;
        position -= getHeaderCount();
        innerAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (headers.get(viewType) != null) {
            // ViewHolder is abstract, so an empty anonymous subclass wraps the stored view
            // directly.
            return new RecyclerView.ViewHolder(headers.get(viewType)) {
            };
        } else if (footers.get(viewType) != null) {
            return new RecyclerView.ViewHolder(footers.get(viewType)) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        innerAdapter.onViewAttachedToWindow(holder);
        // The layout position is checked with the same rules as binding to find out whether this
        // holder is a header or a footer.
        int position = holder.getLayoutPosition();

        if (isHeaderPosition(position) || isFooterPosition(position)) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            // For staggered grids, headers and footers are marked full-span so they stretch across
            // every column.
            if (params != null && params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
        }
    }
}
