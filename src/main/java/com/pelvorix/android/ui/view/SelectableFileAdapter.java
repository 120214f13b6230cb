/*
 * Binds a FileItemList of PlaylistTrack items to RecyclerView rows showing a 1-based index, title,
 * subtitle, detail, and either an icon or a selection checkbox. Row state comes from the list,
 * from a focused item with an optional progress bar set through setFocus, and from a set of
 * selected positions used while selection mode is on. User actions are not acted on here but
 * reported to the caller's Handler as messages for mode changes, selection changes and plain
 * clicks. Text for items not yet loaded comes from a TrackInfoLoader whose results are posted back
 * through that Handler and applied only if the row still shows the same item.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.FileUtils;
import com.facebook.ads.R;

import app.filetask.PlaylistTrack;
import app.filetask.FileItemList;
import app.filetask.TrackInfoLoader;
import app.filetask.TrackInfoLoader.ThumbnailRequest;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SelectableFileAdapter extends RecyclerView.Adapter<SelectableFileAdapter.ItemViewHolder> {

    // handler message codes
    private static final int ADAPTER_SELECTION_MODE_CHANGED = 1200001;
    private static final int ADAPTER_SELECTION_CHANGED = 1200002;
    private static final int ADAPTER_ITEM_CLICKED = 1200003;

    private Context context;
    private Handler handler;

    private FileItemList fileList;
    private boolean selectionMode = false;

    /**
     * Holds positions, not items, in insertion order. It is created on the first switch into
     * selection mode, so isSelected, selectAll, clearSelection and getSelectedItems need that
     * switch to have happened once.
     */
    private List<Integer> selectedPositions;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView subtitleView;
        ProgressBar progressBar;
        TextView detailView;

        CheckBox checkBox;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Position last passed to setFocus, or -1; compared with a clicked position to fill the click
     * message's arg2.
     */
    private int focusedPosition = -1;
    /**
     * Item resolved from focusedPosition when setFocus ran. bindItem highlights by reference to
     * this object, so the highlight follows the object rather than a position until setFocus is
     * called again.
     */
    private PlaylistTrack focusedItem = null;
    private boolean focusFlag = false;
    private boolean progressVisible = false;

    ThemeManager theme;

    private ItemTouchHelper touchHelper;
    TrackInfoLoader thumbnailLoader = null;

    public SelectableFileAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        theme = ThemeManager.getInstance();

        initLoader();
    }

    /**
     * Starts from the subtitle or an empty string, and appends the unknown-album string directly
     * when extraInfo is null. For example, subtitle "Live" with no extraInfo gives "Live" followed
     * by that string with no separator.
     */
    private String buildSubtitle(PlaylistTrack item) {
        String addition = "";
        if(item.subtitle != null) {
            addition = item.subtitle;
        }
        if(item.extraInfo == null) {
            addition += context.getString(R.string.unknown_album);
        }
        return addition;
    }

    private void initLoader() {
        thumbnailLoader = new TrackInfoLoader() {
            @Override
            protected boolean isRequestValid(ThumbnailRequest request) {
                if(request.item == null) {
                    //wrong request
                    return false;
                }
                // A request stays valid only while its row still shows the item it was made for;
                // see isCurrentTag.
                return isCurrentTag(request);
            }

            /**
             * Posts the loaded texts to the item's view holder on the handler thread.
             */
            protected boolean onRequestLoaded(final ThumbnailRequest request) {
                if(!isRequestValid(request)) {
                    // request no longer matches its view
                    return false;
                }

                // Row views are touched on the handler's thread. The tag is checked again there
                // because the row may have been rebound to another item between the load and this
                // run.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // check tag again
                        if (isCurrentTag(request)) {
                            // The holder sits under the keyed tag. The row's plain tag holds the
                            // bound PlaylistTrack.
                            ItemViewHolder holder = (ItemViewHolder)request.view.getTag(R.layout.selectable_file_item);
                            // Same title rule as bindItem: a null or empty title falls back to the
                            // file name taken from the path.
                            holder.titleView.setText(request.item.title != null && !"".equals(request.item.title) ? request.item.title : FileUtils.getFileName(request.item.path));
                            holder.subtitleView.setText(buildSubtitle(request.item));
                            holder.detailView.setText(request.item.getDetail());
                        }
                    }
                });
                return true;
            }
        };
    }

    public ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // the layout id also serves as the view holder's tag key
        View itemView = InflaterProvider.getInflater(context).inflate(R.layout.selectable_file_item, parent, false);
        // Child views are looked up once here, so bindItem only sets their contents.
        ItemViewHolder holder = new ItemViewHolder(itemView);
        holder.titleView = (TextView) itemView.findViewById(R.id.title);
        holder.subtitleView = (TextView) itemView.findViewById(R.id.subtitle);
        holder.detailView = (TextView) itemView.findViewById(R.id.detail);
        holder.progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        holder.checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        holder.iconView = (ImageView) itemView.findViewById(R.id.icon);

        itemView.setTag(R.layout.selectable_file_item, holder);
        return holder;
    }

    public FileItemList getFileList() {
        return fileList;
    }

    /**
     * Does not refresh any rows; the caller must notify the adapter for the new focus or progress
     * state to be drawn. A position of -1, one at or past the list size, or a missing list clears
     * the focused item.
     */
    public void setFocus(int position, boolean focus, boolean showProgress) {
        focusedPosition = position;
        if(fileList == null) {
            focusedItem = null;
        } else {
            List<?> items = fileList.getItems();
            if(position == -1 || items.size() <= position) {
                focusedItem = null;
            } else {
                focusedItem = (PlaylistTrack) items.get(position);
            }
        }
        focusFlag = focus;
        progressVisible = showProgress;
    }

    /**
     * 设置ItemTouchHelper
     */
    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    public void bindItem(final ItemViewHolder holder, final int position) {
        // The row's plain tag is set to this item right after, and isCurrentTag compares it with
        // finished load requests, so late results for a recycled row are dropped.
        final PlaylistTrack fileItem = (PlaylistTrack) getItem(position);
        //bind position
        holder.itemView.setTag(fileItem);

        holder.itemView.setVisibility(View.VISIBLE);
        TextView posView = (TextView)holder.itemView.findViewById(R.id.position);
        // The number comes from the item's own index field, not from the adapter position.
        posView.setText(String.valueOf(fileItem.index + 1L /*1 based number*/));

        // Unloaded items show the file name with an empty subtitle and detail, and a load request
        // keyed by this row view is queued; the loader's result replaces these texts later.
        if(fileItem.isLoaded()) {
            holder.titleView.setText(fileItem.title != null && !"".equals(fileItem.title) ? fileItem.title : FileUtils.getFileName(fileItem.path));
            holder.subtitleView.setText(buildSubtitle(fileItem));
            holder.detailView.setText(fileItem.getDetail());
        } else {
            // temp texts
            holder.titleView.setText(FileUtils.getFileName(fileItem.path));
            holder.subtitleView.setText("");
            holder.detailView.setText("");
            // request
            thumbnailLoader.load(position, fileItem, holder.itemView);
        }

        // checkbox
        if(selectionMode) {
            // In selection mode the checkbox replaces the icon and shows whether this position is
            // in selectedPositions.
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.iconView.setVisibility(View.GONE);
            //handle selection
            if(isSelected(position)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
        }

        // handle focus
        if(focusedItem == fileItem) {
            // focused
            holder.titleView.setTextColor(theme.getColor(R.color.file_item_focused_title));
            posView.setTextColor(theme.getColor(R.color.file_item_focused_title));
            holder.subtitleView.setTextColor(theme.getColor(R.color.file_item_focused_subtitle));
            holder.detailView.setTextColor(theme.getColor(R.color.actionbar_up_indicator));
            // The progress bar appears only on the focused row, and only when setFocus asked for
            // it.
            if(progressVisible) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
        } else {
            // un focused
            holder.titleView.setTextColor(theme.getColor(R.color.actionbar_up_indicator));
            posView.setTextColor(theme.getColor(R.color.actionbar_up_indicator));
            holder.subtitleView.setTextColor(theme.getColor(R.color.item_secondary_text));
            holder.detailView.setTextColor(theme.getColor(R.color.actionbar_up_indicator));
            // Unfocused rows always hide the progress bar, since a recycled view may still show it
            // from an earlier bind.
            holder.progressBar.setVisibility(View.GONE);
        }

        // click
        holder.itemView.setFocusable(true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode a click toggles this position. The remove goes through
                // Integer.valueOf so it deletes that value rather than the element at that index;
                // e.g. removing value 2 from [5, 2] leaves [5]. Every row is then refreshed so the
                // checkboxes redraw.
                if(selectionMode) {
                    // selection mode
                    if(selectedPositions.contains(position)) {
                        // already selected
                        // then unselect it
                        selectedPositions.remove(Integer.valueOf(position));
                    } else {
                        // add to selection set
                        selectedPositions.add(position);
                    }

                    // toggle selection
                    handler.sendEmptyMessage(ADAPTER_SELECTION_CHANGED);

                    // refresh
                    notifyDataSetChanged();
                } else {
                    // Outside selection mode the click is only reported: arg1 is the position
                    // bound with this listener, and arg2 is 1 if it is the focused position.
                    Message msg = handler.obtainMessage(ADAPTER_ITEM_CLICKED);
                    msg.arg1 = position;
                    msg.arg2 = focusedPosition == position ? 1 : 0;
                    handler.sendMessage(msg);
                }
            }
        });
        // long click
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press enters selection mode first, which empties the selection, then
                // replays the click so the pressed row becomes the first one selected.
                if(isSelectionMode()) {
                    // already in selection mode
                    // just do selected logic
                    v.performClick();
                } else {
                    // switch to selection mode
                    setSelectionMode(true);
                    // then do selected logic
                    v.performClick();
                }
                return true;
            }
        });
        //touch
        holder.itemView.findViewById(R.id.draggable).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dragging is off in selection mode. Pressing the draggable handle starts a drag
                // through the ItemTouchHelper from setTouchHelper, which must be set beforehand.
                // Returning false lets the event go on to other handlers.
                if(selectionMode) {
                    return false;
                }
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchHelper.startDrag(holder);
                }
                return false;
            }
        });
        // icon click
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the icon acts like a long press: it enters selection mode if needed and
                // toggles this row.
                if(isSelectionMode()) {
                    holder.itemView.performClick();
                } else {
                    setSelectionMode(true);
                    holder.itemView.performClick();
                }
            }
        });
    }

    public void setFileList(FileItemList fileList) {
        this.fileList = fileList;
        // The selected positions and focused item are left as they are when a new list arrives.
        notifyDataSetChanged();
    }

    public void setSelectionMode(boolean selectionMode) {
        // Calls with the current state do nothing and send no message. The first effective call
        // can only turn the mode on, so selectedPositions already exists whenever it is cleared on
        // the way out.
        if(this.selectionMode == selectionMode) {
            //same state, do nothing
            return;
        }
        this.selectionMode = selectionMode;
        // handle selection set
        if(this.selectionMode) {
            //switch to selection mode
            if(selectedPositions == null) {
                selectedPositions = new LinkedList<Integer>();
            } else {
                selectedPositions.clear();
            }
        } else {
            //switch to normal mode
            //just clear selection
            selectedPositions.clear();
        }
        // toggle selection
        handler.sendEmptyMessage(ADAPTER_SELECTION_MODE_CHANGED);
        // refresh
        notifyDataSetChanged();
    }

    public boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }

    protected boolean isCurrentTag(ThumbnailRequest request) {
        // True while the request is active and the row's plain tag is either unset or the exact
        // item the request was made for.
        return request.active && (request.view.getTag() == null || request.item == request.view.getTag());
    }

    public Object getItem(int position) {
        // Returns null for a missing list or for any position outside it.
        if(fileList == null || position < 0 || position >= fileList.getItems().size()) {
            return null;
        }
        return fileList.getItems().get(position);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public List<PlaylistTrack> getSelectedItems() {
        List<PlaylistTrack> items = new LinkedList<PlaylistTrack>();
        // Sorts the shared selection in place, so results follow list order; a position beyond a
        // shorter list yields a null entry.
        Collections.sort(selectedPositions);
        for (Integer pos : selectedPositions) {
            items.add((PlaylistTrack) getItem(pos));
        }
        return items;
    }

    public void selectAll() {
        selectedPositions.clear();
        // Selects positions 0 to getItemCount() - 1, replacing any earlier selection.
        for (int i = 0, c = getItemCount(); i < c; i++) {
            selectedPositions.add(i);
        }
        // toggle selection
        handler.sendEmptyMessage(ADAPTER_SELECTION_CHANGED);
        // refresh
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedPositions.clear();
        // toggle selection
        handler.sendEmptyMessage(ADAPTER_SELECTION_CHANGED);
        // refresh
        notifyDataSetChanged();
    }

    public void selectRange() {
        // Replaces the selection with every position from the lowest to the highest selected,
        // inclusive; e.g. {7, 2, 5} becomes 2 through 7, six positions. With fewer than two
        // selected, nothing changes and no message is sent.
        int[] r = getSelectedRange();
        if(r != null) {
            selectedPositions.clear();
            for(int i = r[0]; i <= r[1]; i++) {
                selectedPositions.add(i);
            }
            // toggle selection
            handler.sendEmptyMessage(ADAPTER_SELECTION_CHANGED);
            // refresh
            notifyDataSetChanged();
        }
    }

    /**
     * Range selection, get the min/max position of current selected items
     *
     * @return null if fewer than two positions are selected, otherwise a two-element int array with the
     * first element holding the min and the second the max position.
     */
    protected int[] getSelectedRange() {
        if(selectedPositions.size() < 2) {
            return null;
        }
        // Both bounds start at the first element, and the loop widens them.
        int min = selectedPositions.get(0);
        int max = selectedPositions.get(0);
        for (Integer pos : selectedPositions) {
            if(min > pos) {
                min = pos;
            } else if(max < pos) {
                max = pos;
            }
        }
        return new int[]{min, max};
    }

    @Override
    public int getItemCount() {
        return fileList != null ? fileList.getItems().size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when it moves.
        return position;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }
}
