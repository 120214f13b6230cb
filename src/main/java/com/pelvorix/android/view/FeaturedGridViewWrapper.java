/*
 * Wraps a RecyclerView in a grid page that owns the column count, the selection set and the drag
 * states, while subclasses supply item views through a ViewHelper. The constructor runs init,
 * which finds the list, installs the layout manager and adapter, wires the fast scroller and the
 * empty and error views, and then calls the onInitialized hook. setData hands a list to the inner
 * GridAdapter, whose bindItem sends clicks to handleItemClick. In select mode that toggles the
 * index in the sorted selectedItems map and records or drops a DragState keyed by keyOf(index).
 * toggleSelection also accepts negative codes for select-all, clear and fill-range, and reports
 * changes in the selection count to the DataChangeListener.
 */
package com.pelvorix.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.ui.drag.DragController;
import com.pelvorix.android.ui.drag.DragState;
import com.pelvorix.android.ui.drag.DragGrid;
import com.pelvorix.android.ui.fastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.pelvorix.android.ui.recycler.GridItemDecoration;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.FlingChangeRecyclerView;
import com.pelvorix.android.util.StringUtils;

import app.filetask.DensityUtil;
import app.filetask.PreloadScrollListener;
import app.filetask.UnselectableItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * GridView封装，使用recyclerView实现网格型数据展示
 */
public abstract class FeaturedGridViewWrapper<T> extends InflatedView {
    /**
     * Construction time in milliseconds since the epoch, fixed once when the instance is created.
     */
    public final long createdAt = System.currentTimeMillis();
    protected FeaturedGridViewWrapper<T>.GridAdapter<T> adapter;
    protected GridLayoutManager layoutManager;
    public RecyclerView recyclerView;
    protected OnItemClickListener itemClickListener;
    public OnItemLongClickListener itemLongClickListener;
    protected DataChangeListener<T> dataChangeListener;
    protected View emptyView;
    protected TextView emptyText;
    protected ImageView emptyImage;
    public boolean selectMode = false;
    /**
     * Selected items keyed by adapter position; the TreeMap keeps keys ascending, so
     * getSelectedRange reads the lowest and highest selected position directly and
     * getSelectedItems returns values in position order.
     */
    protected SortedMap<Integer, T> selectedItems = new TreeMap<Integer, T>();
    /**
     * Drag state of each selected cell, keyed by the decimal string from keyOf(position); for
     * example, position 12 is stored under "12".
     */
    protected Map<String, DragState> dragStates = new HashMap<String, DragState>();
    protected DragController dragController;
    protected LinearLayout errorLayout = null;
    protected TextView hintText = null;
    protected VerticalRecyclerViewFastScroller fastScroller;
    /**
     * Set by showContent and not reset in this class; until it is true, the data observer hides
     * the empty view even when the adapter has no items.
     */
    protected boolean contentShown = false;
    protected int gridType;
    /**
     * Pixel width of one cell, computed in setGridType; it stays 0 until setGridType is called.
     */
    private float itemWidth = 0f;

    public FeaturedGridViewWrapper(Context context) {
        super(context);
        init();
    }

    protected void onInitialized() {

    }

    /**
     * Looks the list up by id, applies the 0.85 fling scale when it is a FlingChangeRecyclerView,
     * and attaches a PreloadScrollListener when the view exists.
     */
    protected RecyclerView findRecyclerView() {
        RecyclerView lv = (RecyclerView) findView(R.id.recycle_list);
        if (lv instanceof FlingChangeRecyclerView) {
            ((FlingChangeRecyclerView) lv).setFlingScale(FLING_SCALE);
        }
        if (null != lv) {
            lv.addOnScrollListener(new PreloadScrollListener());
        }

        return lv;
    }

    /**
     * 显示空的文件夹提示
     */
    protected void showEmptyView() {
        if (null != emptyView) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Swaps the list for the error layout; it relies on init having found both views.
     */
    public void showError() {
        hideEmptyView();
        errorLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Observes full data-set changes only: whenever notifyDataSetChanged runs (setItems, refresh),
     * the empty view is shown only if there are zero items and content has been shown, and hidden
     * otherwise.
     */
    protected void setupAdapter() {
        adapter = new GridAdapter<T>();
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (adapter.getItemCount() == 0 && contentShown) {
                    showEmptyView();
                } else {
                    hideEmptyView();
                }
            }
        });
    }

    /**
     * Clears the empty-view text and shows the error layout with the stock empty-list string in
     * place of the list.
     */
    public void showEmptyHint() {
        hideEmptyView();
        if (emptyText != null) {
            emptyText.setText("");
        }
        errorLayout.setVisibility(View.VISIBLE);
        hintText.setText(R.string.recycler_empty_list_text);
        recyclerView.setVisibility(View.GONE);
    }

    protected void hideEmptyView() {
        if (null != emptyView) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Marks content as shown, so later empty data sets reveal the empty view, and brings the list
     * back in front of the error layout.
     */
    public void showContent() {
        contentShown = true;
        errorLayout.setVisibility(android.view.View.GONE);
        recyclerView.setVisibility(android.view.View.VISIBLE);
    }

    /**
     * 取消选择
     */
    public void clearSelection() {
        // Empties the selection and releases every stored drag state; callers such as
        // toggleSelection refresh the views afterwards.
        selectedItems.clear();
        resetDragStates(true);
    }

    /**
     * 已选择的索引范围内是否还有未选择的条目
     */
    public boolean isFullySelected() {
        // Compares the span between the first and last selected key with the selection count. For
        // example, keys {2,5,7} give 7-2=5 >= 3, which is true, while contiguous keys {2,3,4} give
        // 2 >= 3, which is false. With fewer than two selections it returns false.
        int[] range = getSelectedRange();
        return null != range && range[1] - range[0] >= selectedItems.size();
    }

    /**
     * 获取已选择的索引范围
     */
    protected int[] getSelectedRange() {
        // A range needs at least two selections; with zero or one this returns null, which
        // SELECTION_FULL and isFullySelected treat as no range.
        int[] range = null;
        if (selectedItems.size() >= 2) {
            range = new int[]{selectedItems.firstKey(),
                    selectedItems.lastKey()};
        }

        return range;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public float getItemWidth() {
        return itemWidth;
    }

    public int getGridType() {
        return gridType;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public Map<String, DragState> getDragStates() {
        return dragStates;
    }

    public VerticalRecyclerViewFastScroller getFastScroller() {
        return fastScroller;
    }

    protected GridLayoutManager createLayoutManager() {
        // Starts with four spans, which setGridType replaces later; subclasses may override it,
        // and init installs whatever manager is returned before the adapter.
        return new EsGridLayoutManager(context, 4);
    }

    /**
     * Its fields are filled by the ViewHelper's createViewHolder; handleItemClick relies on
     * checkBox being set and on gridItem being a DragGrid.
     */
    public static class GridViewHolder extends RecyclerView.ViewHolder {
        public View gridItem;
        public ImageView badge;
        public TextView title;
        public CheckBox checkBox;
        public Object boundItem;// 绑定到该条目的数据
        public ImageView icon;

        public GridViewHolder(View view) {
            super(view);
        }
    }

    /**
     * 初始化方法
     */
    protected void init() {
        // The order matters: the list must exist before the layout manager and adapter are
        // attached, and onInitialized runs last so subclasses see every view already looked up.
        recyclerView = findRecyclerView();

        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        setupAdapter();

        fastScroller = (VerticalRecyclerViewFastScroller) findView(R.id.fast_scroller);
        if (fastScroller != null) {
            fastScroller.setRecyclerView(recyclerView);
            // Below API 14 the fast scroller is hidden and the platform scrollbar is used;
            // otherwise the scroller follows scroll events, starts invisible, and the platform
            // scrollbar is turned off so only one indicator shows.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                fastScroller.setVisibility(View.GONE);
                recyclerView.setVerticalScrollBarEnabled(true);
            } else {
                recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
                fastScroller.setVisibility(View.INVISIBLE);
                recyclerView.setVerticalScrollBarEnabled(false);
            }
        }
        recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The decoration is added once, at init, and only when the app setting enables it;
        // changing the setting later has no effect on this instance.
        if (AppSettings.getInstance().isGridDecorationEnabled()) {
            recyclerView.addItemDecoration(new GridItemDecoration(context));
        }

        // 没有数据时显示空白界面
        emptyView = findView(android.R.id.empty);
        emptyImage = (ImageView) findView(R.id.myfavorites_empty_image);
        emptyText = ((TextView) findView(R.id.textview_net_list_empty));
        hideEmptyView();

        errorLayout = (LinearLayout) findView(R.id.layout_error);
        // The hint text lives inside the error layout, so the error layout has to be found first.
        hintText = (TextView) errorLayout.findViewById(R.id.empty_list_view);
        errorLayout.setVisibility(View.GONE);

        onInitialized();
    }

    @Override
    protected int getLayoutResId(){
        return R.layout.featured_grid_page;
    }

    /**
     * Chooses a span count from the grid type, the tablet flag and the orientation, then derives
     * itemWidth and rebinds. On phones the screen width is converted to millimetres as pixels /
     * dpi * 25.4; for example, 1080 px at 480 dpi is 57.15 mm.
     */
    public void setGridType(int type) {
        gridType = type;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int spanCount = 4;
        boolean isPad = DeviceUtils.isTablet(context);
        boolean isPort = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Big grid: portrait phones get 3 spans below 50 mm, 5 above 60 mm and 4 in between;
        // tablets get 4.
        if (type == TYPE_GRID_BIG) {
            if (isPad) {
                spanCount = 4;
            } else {
                float widthMM = (float) dm.widthPixels / dm.densityDpi * 25.4f;
                if (isPort) {
                    if (widthMM < 50) {
                        spanCount = 3;
                    } else if (widthMM > 60) {
                        spanCount = 5;
                    } else {
                        spanCount = 4;
                    }
                } else {
                    // Landscape phones round width/13 mm and subtract 2, or 1 in the compact
                    // theme; for example, 2340 px at 480 dpi is 123.8 mm, which rounds to 10 and
                    // gives 8 spans.
                    spanCount = (int) (widthMM / 13 + 0.5f);
                    if (!ThemeManager.getInstance().isCompact()) {
                        spanCount -= 2;
                    } else {
                        spanCount -= 1;
                    }
                }
            }
            layoutManager.setSpanCount(spanCount);
        } else if (type == TYPE_GRID_SMALL) {
            if (isPad) {
                spanCount = 6;
            } else {
                float widthMM = (float) dm.widthPixels / dm.densityDpi * 25.4f;
                if (isPort) {
                    if (widthMM < 50) {
                        spanCount = 5;
                    } else if (widthMM > 60) {
                        spanCount = 7;
                    } else {
                        spanCount = 6;
                    }
                } else {
                    spanCount = (int) (widthMM / 8 + 0.5f);
                    if (!ThemeManager.getInstance().isCompact()) {
                        spanCount -= 2;
                    } else {
                        spanCount -= 1;
                    }
                }
            }
            layoutManager.setSpanCount(spanCount);
        } else if (type == TYPE_GRID_MEDIUM) {
            if (isPad) {
                spanCount = 5;
            } else {
                float widthMM = (float) dm.widthPixels / dm.densityDpi * 25.4f;
                if (isPort) {
                    if (widthMM < 50) {
                        spanCount = 4;
                    } else if (widthMM > 60) {
                        spanCount = 6;
                    } else {
                        spanCount = 5;
                    }
                } else {
                    spanCount = (int) (widthMM / 10 + 0.5f);
                    if (!ThemeManager.getInstance().isCompact()) {
                        spanCount -= 2;
                    } else {
                        spanCount -= 1;
                    }
                }
            }
            layoutManager.setSpanCount(spanCount);
        } else {
            // 列表形式，平板横屏使用2列
            if (isPad && !isPort) {
                layoutManager.setSpanCount(2);
            } else {
                layoutManager.setSpanCount(1);
            }
            // Reads the span count back so the width formula below divides by the list's column
            // count.
            spanCount = layoutManager.getSpanCount();
        }
        // Screen width minus 8 dp, divided per span, minus 12 dp, truncated to whole pixels. For
        // example, 1080 px at density 3 with 4 spans gives (1080-24.5)/4 - 36.5 = 227.375, stored
        // as 227.
        itemWidth = (int) (((dm.widthPixels - (8 * dm.density + 0.5f)) / spanCount) - (12 * dm.density + 0.5f));
        refresh();
    }

    /**
     * One listener goes to the list, to the empty view if present, and to the error layout, so
     * touches reach it whichever of them is showing.
     */
    public void setOnTouchListener(View.OnTouchListener listener) {
        recyclerView.setOnTouchListener(listener);
        if (null != emptyView) {
            emptyView.setOnTouchListener(listener);
        }

        errorLayout.setOnTouchListener(listener);
    }

    /**
     * In select mode, UnselectableItem instances fall back to a plain click, and other items flip
     * their checkbox and selection; outside select mode only the click listener runs.
     */
    protected void handleItemClick(GridViewHolder holder, View v, int index) {
        // 选择模式下的点击操作
        if (this.selectMode) {
            // 此类条目不能选择，按普通点击处理
            if (getItem(index) instanceof UnselectableItem) {
                if (this.itemClickListener != null) {
                    this.itemClickListener.onItemClick(recyclerView, holder.itemView, index);
                }
                return;
            }
            // 设置选择
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
            // toggleSelection looks the index up in getData, so it must be a current adapter
            // position; an out-of-range index leaves the map unchanged.
            this.toggleSelection(index);

            // 被选择的条目，拖动排序再次应用
            if (this.isSelected(index)) {
                // A newly selected cell records its position, view and on-screen location under
                // keyOf(index). Both background calls target the same view, so the theme colour
                // set last replaces the selected drawable.
                DragState dragState = new DragState();
                dragState.setPosition(index);

                DragGrid dragView = (DragGrid) holder.gridItem;
                dragState.setView(dragView);
                dragView.setBackgroundResource(R.drawable.gv_selectable_background_selected);
                dragState.setLocation(DensityUtil.getViewLocation(holder.gridItem));
                this.dragStates.put(this.keyOf(index), dragState);

                holder.gridItem.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.grid_item_drag_selected));
                return;
            }
            // 未被选择的条目，拖动排序则解除
            this.dragStates.remove(this.keyOf(index));
            holder.gridItem.setBackgroundDrawable(null);
        }
        // 非选择模式，普通的点击操作
        else if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(recyclerView, holder.itemView, index);
        }
    }

    /**
     * 设置条目UI
     *
     * @param helper 条目的UI Helper
     */
    protected void setViewHelper(ViewHelper helper) {
        adapter.setViewHelper(helper);
    }

    public void setItemClickListener(OnItemClickListener itemListener) {
        this.itemClickListener = itemListener;
    }

    public void setItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.itemLongClickListener = longClickListener;
    }

    public void setDataChangeListener(DataChangeListener<T> dataListener) {
        this.dataChangeListener = dataListener;
    }

    /**
     * Leaving select mode clears the selection through SELECTION_CLEAR, which also refreshes;
     * entering select mode only rebinds the items.
     */
    public void setSelectMode(boolean isSelectMode) {
        this.selectMode = isSelectMode;

        if (!this.selectMode) {
            toggleSelection(SELECTION_CLEAR);
        } else {
            refresh();
        }
    }

    /**
     * The controller is handed over before the items because setItems triggers a rebind, and
     * bindItem registers each view with the controller at that point.
     */
    public void setData(List<T> data) {
        if (dragController != null) {
            adapter.setDragController(dragController);
        }
        adapter.setItems(data);
    }

    public List<T> getData() {
        return adapter != null ? adapter.getItems() : null;
    }

    /**
     * 条目是否在选择状态
     */
    public boolean isSelected(int index) {
        return this.selectedItems.containsKey(index);
    }

    /**
     * Accepts a position or one of the negative codes SELECTION_ALL, SELECTION_CLEAR and
     * SELECTION_FULL. A LinkedList is first copied into an ArrayList so the index-based get calls
     * below run in constant time.
     */
    public void toggleSelection(int index) {
        List<T> data = getData();
        // 获取当前的可选条目
        if (data instanceof LinkedList) {
            List<T> list = new ArrayList<T>(data.size());
            list.addAll(data);
            data = list;
        }
        // 已有的选择
        int size = this.selectedItems.size();
        // 添加全部选择条目
        if (index == SELECTION_ALL) {
            // Select-all rebuilds the map with every position from 0 to n-1 and drops all drag
            // states.
            this.selectedItems.clear();
            this.dragStates.clear();
            int position = 0;
            for (T item : data) {
                this.selectedItems.put(position, item);
                position++;
            }
            refresh();
        } else if (index == SELECTION_CLEAR) {//取消选择
            clearSelection();
            refresh();
        } else if (index == SELECTION_FULL) { // 选择范围内的全部条目
            // Fill-range selects every position from the lowest to the highest selected key; for
            // example, {3,7} becomes {3,4,5,6,7}. With fewer than two selections nothing changes.
            int[] range = getSelectedRange();
            if (null != range) {
                selectedItems.clear();
                for (int i = range[0]; i <= range[1]; i++) {
                    selectedItems.put(i, data.get(i));
                }
                refresh();
            }
        } else if (index >= 0 && index < data.size()) {// 选择或者取消选择条目
            if (!this.isSelected(index)) {
                this.selectedItems.put(index, data.get(index));
            } else {
                this.selectedItems.remove(index);
            }
        }
        // 选择发生变化
        if (this.dataChangeListener != null && size != this.selectedItems.size()) {
            // Fires only when the selection count differs from the count taken before the update.
            // For example, select-all on a list of 5 that is already fully selected keeps the size
            // at 5 and does not notify.
            dataChangeListener.onDataChanged(this.getSelectedItems());
        }
    }

    /**
     * 获取当前选择的条目
     */
    public List<T> getSelectedItems() {

        // Returns a new list in ascending position order, so changing it leaves the selection
        // untouched.
        return new ArrayList<T>(this.selectedItems.values());
    }

    /**
     * 获取当前条目数量
     */
    public int getDataSize() {
        return getData() != null ? getData().size() : 0;
    }

    public T getItem(int index) {
        // Returns null when no adapter exists or the index is outside the list.
        return adapter != null ? adapter.getItem(index) : null;
    }

    public void refresh() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

    }

    /**
     * 显示错误文本
     */
    public void showErrorText(String message) {
        // Hides the error layout and writes the message into the empty view's text; whether the
        // empty view itself shows is decided by the data observer.
        errorLayout.setVisibility(View.GONE);
        if (emptyText != null) {
            emptyText.setText(message);
        }
    }

    /**
     * 显示错误文本
     */
    public void showErrorResId(int textId) {
        errorLayout.setVisibility(View.GONE);
        if (emptyText != null) {
            emptyText.setText(textId);
        }
    }

    public void showHintText(String message) {
        hideEmptyView();
        // Like showEmptyHint, but with a message supplied by the caller and no clearing of the
        // empty text.
        hintText.setText(message);
        errorLayout.setVisibility(android.view.View.VISIBLE);
        recyclerView.setVisibility(android.view.View.GONE);
    }

    public String keyOf(int index) {

        // The decimal form of the index, used as the dragStates key.
        return "" + index;
    }

    /**
     * 重置拖动状态
     *
     * @param all true 则清除所有条目的状态 false 只保留第一个条目的状态
     */
    protected void resetDragStates(boolean all) {
        // With all set, every state is released before the map is cleared. Otherwise the entry
        // under key "0", if any, is replaced by a fresh DragState with the same view and location
        // and position 0, and other entries stay as stored.
        if (all) {
            for (DragState state : this.dragStates.values()) {
                state.release();
            }
            this.dragStates.clear();
        } else if (this.keyOf(0) != null) {
            DragState dragState = this.dragStates
                    .remove(this.keyOf(0));
            if (dragState != null) {
                DragState state = new DragState();
                state.setPosition(0);
                state.setView(dragState.getView());
                state.setLocation(dragState.getLocation());
                this.dragStates.put(this.keyOf(0), state);
            }
        }
    }

    public interface OnItemClickListener {
        /**
         * Receives the list, the clicked item view and its adapter position.
         */
        void onItemClick(RecyclerView parent, View view, int position);
    }

    public interface OnItemLongClickListener {
        /**
         * 长按时回调的代码
         */
        boolean onItemLongClick(RecyclerView parent, View view, int position,
                                boolean longClicked, boolean isLongClick);
    }

    public interface DataChangeListener<T> {
        public void onDataChanged(List<T> data);
    }

    /**
     * Must be set through setViewHelper before the adapter creates or binds any holder;
     * createViewHolder receives the view that createView returned.
     */
    public interface ViewHelper {
        public View createView();

        public FeaturedGridViewWrapper.GridViewHolder createViewHolder(View view);

        public void bindView(FeaturedGridViewWrapper.GridViewHolder holder, int index);
    }

    /**
     * Inner class so bindItem can reach the wrapper's handleItemClick and long-click listener; its
     * own T shadows the wrapper's T.
     */
    public class GridAdapter<T> extends RecyclerView.Adapter<GridViewHolder> {
        protected List<T> items;
        protected ViewHelper viewHelper;
        protected DragController dragController;

        public GridAdapter() {
            // Starts with an empty list, so getItemCount is 0 before setData.
            this.items = new ArrayList<T>();
        }

        public GridViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = viewHelper.createView();
            return viewHelper.createViewHolder(view);
        }

        public T getItem(int index) {

            // Returns null for a null list or an index outside 0..size-1.
            return items != null && index >= 0 && index < items.size() ? items.get(index) : null;
        }

        public List<T> getItems() {
            return items;
        }

        public void setDragController(DragController dragController) {
            this.dragController = dragController;
        }

        public void bindItem(final GridViewHolder holder, final int position) {
            // Runs on every bind, so the background and listeners are reset each time a recycled
            // holder is reused; the click and long-click handlers capture the position passed
            // here.
            holder.itemView.setBackgroundResource(R.drawable.gv_selectable_background);
            // 焦点变化时切换背景
            if (StringUtils.hasFocusNavigation()) {
                holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            holder.itemView.setBackgroundResource(R.color.grid_item_focused);
                        } else {
                            holder.itemView.setBackgroundResource(R.drawable.gv_selectable_background);
                        }
                    }
                });
            }
            holder.boundItem = getItem(position);
            // 设置拖动
            if (dragController != null) {
                // Each bound view is added to the controller, and that includes recycled views
                // that are bound again.
                DragGrid dragView = (DragGrid) holder.itemView;
                dragView.setDragController(dragController);
                dragController.addDragView(dragView);
            }
            viewHelper.bindView(holder, position);
            holder.itemView.setFocusable(true);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleItemClick(holder, v, position);
                }
            });
            // 设置长按的菜单
            if (FeaturedGridViewWrapper.this.itemLongClickListener != null) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        FeaturedGridViewWrapper.this.itemLongClickListener.onItemLongClick(recyclerView, v, position, false, true);
                        return true;
                    }
                });
            } else {
                // Without a long-click listener the handler is cleared, so a recycled view keeps
                // no handler from an earlier bind.
                holder.itemView.setOnLongClickListener(null);
            }
        }

        // 该方法必须调用，用来填充holder中的属性
        public void setViewHelper(ViewHelper viewHelper) {

            this.viewHelper = viewHelper;
        }

        public void setItems(List<T> items) {
            // Keeps the caller's list reference; later changes to that list appear only after
            // refresh or another notify.
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public void onBindViewHolder(GridViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public GridViewHolder onCreateViewHolder(ViewGroup parent,
                                                 int viewType) {
            return createHolder(parent, viewType);
        }
    }

    /**
     * 捕获布局、滚动及取位置时的异常，避免崩溃
     */
    public static class EsGridLayoutManager extends GridLayoutManager {
        public EsGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public EsGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        public int getPosition(View view) {
            // A null view or a failing lookup yields position 0 instead of an exception.
            if (null != view) {
                try {
                    return super.getPosition(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return 0;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // An IndexOutOfBoundsException during layout is printed and the pass ends early; other
            // exceptions still propagate.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                // On an IndexOutOfBoundsException it reports 0 pixels scrolled.
                return super.scrollVerticallyBy(dy, recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * Scale applied to fling velocity by findRecyclerView when the list is a
     * FlingChangeRecyclerView.
     */
    private final static double FLING_SCALE = 0.85;
    // 全选
    public static final int SELECTION_ALL = -1;
    // 清空选择
    public static final int SELECTION_CLEAR = -2;
    // 全选（选择范围）
    public static final int SELECTION_FULL = -4;
    /**
     * Grid type codes for setGridType; any other value selects the list layout.
     */
    public static final int TYPE_GRID_BIG = 0;
    public static final int TYPE_GRID_SMALL = 2;
    public static final int TYPE_GRID_MEDIUM = 1;
}
