/*
 * Shows the rows of a DiskUsageModel in a RecyclerView. Each row gets an icon, a rate bar and four
 * texts, read from the model after moving its cursor to the row. Thumbnails are requested for all
 * model files at construction and again for each row as it is bound, and every thumbnail that
 * becomes ready schedules one debounced full redraw. Selection mode and selected positions are set
 * from outside and only read during binding, so callers must trigger a rebind after changing them.
 * Clicks and long clicks go to grid-wrapper listeners along with the bound position.
 */
package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.app.diskusage.DiskUsageModel;
import com.pelvorix.android.pop.esclasses.ESImageView;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.view.FeaturedGridViewWrapper;
import com.pelvorix.android.widget.UsageImageView;
import com.pelvorix.fs.FsEntry;
import com.facebook.ads.R;

import app.filetask.ThumbnailLoader;
import app.filetask.ThumbnailLoader.ThumbnailCallback;

import java.io.File;
import java.util.List;

public class DiskUsageAdapter extends RecyclerView.Adapter<DiskUsageAdapter.UsageViewHolder> {

    private Context context;

    private DiskUsageModel dataModel;

    private FeaturedGridViewWrapper.OnItemClickListener itemClickListener;

    private FeaturedGridViewWrapper.OnItemLongClickListener itemLongClickListener;

    private List<Integer> selectedPositions = null;

    private boolean selectionMode = false;

    /**
     * Kept as one shared instance so that removeCallbacks can cancel a refresh that is already
     * pending before a new one is posted.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
        }
    };

    private ThumbnailCallback thumbnailCallback = new ThumbnailCallback() {

        @Override
        public void onThumbnailReady() {
            // Debounce: each ready thumbnail cancels the pending refresh and posts it again 100 ms
            // later. If thumbnails arrive every 30 ms, only one notifyDataSetChanged runs, 100 ms
            // after the last one.
            StringUtils.getHandler().removeCallbacks(refreshTask);
            StringUtils.getHandler().postDelayed(refreshTask, 100);
        }
    };

    /**
     * The constructor needs a non-null model, because loadThumbnails calls getFiles on it without
     * checking.
     */
    public DiskUsageAdapter(Context context, DiskUsageModel dataModel) {
        this.context = context;
        this.dataModel = dataModel;
        // 加载缩略图
        loadThumbnails();
    }

    /**
     * Counts the entries the loader reports and, once it finishes, redraws the list only if at
     * least one entry came in. If no FileExplorerActivity instance is available, no redraw
     * happens.
     */
    private void loadThumbnails() {
        File[] files = dataModel.getFiles();

        ThumbnailLoader.getInstance().load(files, new ThumbnailLoader.ThumbnailListener() {
            // This counter lives in the anonymous listener, so each load call starts again from
            // zero.
            int count = 0;

            @Override
            public void onFinished() {
                if (count > 0) {
                    FileExplorerActivity activity = FileExplorerActivity.getInstance();
                    if (activity != null) {
                        // notifyDataSetChanged is routed through the activity so that it runs on
                        // the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });

                    }
                }
            }

            @Override
            public void onEntry(final FsEntry entry) {
                count++;
            }
        });
    }


    /**
     * Text colors are taken from the theme only here, so a recycled holder keeps the color it was
     * created with.
     */
    public DiskUsageAdapter.UsageViewHolder createUsageViewHolder(ViewGroup parent, int viewType) {
        View view = InflaterProvider.from(context).inflate(R.layout.disk_usage_item, null);
        DiskUsageAdapter.UsageViewHolder holder = new DiskUsageAdapter.UsageViewHolder(view);

        holder.icon = (ImageView) view.findViewById(R.id.app_icon);
        holder.rateView = (UsageImageView) view.findViewById(R.id.usage_rate_view);

        holder.titleText = (TextView) view.findViewById(R.id.text_1);
        holder.titleText.setTextColor(ThemeManager.getInstance().getTextColor());;

        holder.subtitleText = (TextView) view.findViewById(R.id.text_2);
        holder.subtitleText.setTextColor(ThemeManager.getInstance().getTextColor());

        holder.detailText = (TextView) view.findViewById(R.id.text_3);
        holder.detailText.setTextColor(ThemeManager.getInstance().getTextColor());

        holder.extraText = (TextView) view.findViewById(R.id.text_4);
        holder.extraText.setTextColor(ThemeManager.getInstance().getTextColor());

        holder.checkBox = (CheckBox)view.findViewById(R.id.checkbox);
        return holder;
    }

    /**
     * Returns null when no model is set.
     */
    public Object getItem(int position) {
        if (null != dataModel) {
            return dataModel.getItem(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Swapping the model neither redraws the list nor loads thumbnails for the new files; the
     * caller must notify the adapter.
     */
    public void setDataModel(DiskUsageModel dataModel) {
        this.dataModel = dataModel;
    }

    /**
     * getValue takes no position, so moveToPosition must run first or the row would show another
     * row's values. KEY_RATE must hold a Float, and each text value must be non-null because
     * toString is called on it.
     */
    public void bindUsageViewHolder(final DiskUsageAdapter.UsageViewHolder holder, final int position) {
        if (dataModel != null) {
            dataModel.moveToPosition(position);
            holder.icon.setImageDrawable((Drawable)dataModel.getValue(DiskUsageModel.KEY_ICON));
            holder.rateView.setRate((Float)dataModel.getValue(DiskUsageModel.KEY_RATE));
            holder.titleText.setText(dataModel.getValue(DiskUsageModel.KEY_TITLE).toString());
            holder.subtitleText.setText(dataModel.getValue(DiskUsageModel.KEY_SUBTITLE).toString());
            holder.detailText.setText(dataModel.getValue(DiskUsageModel.KEY_DETAIL).toString());
            holder.extraText.setText(dataModel.getValue(DiskUsageModel.KEY_EXTRA).toString());
            File file = (File) dataModel.getItem(position);
            // Returns null while the thumbnail is not ready, and the model icon stays. The
            // callback then schedules the debounced redraw, and the next bind swaps in the
            // thumbnail. The icon view must be an ESImageView for the cast below.
            Drawable icon = ThumbnailLoader.getInstance().getThumbnail(context, file, thumbnailCallback);
            if (null != icon) {
                ((ESImageView) holder.icon).setIconDrawable(icon, 0.5f);
            }
        }
        // setBackground* resets the padding, so it is saved and restored
        int padding[] = new int[4];
        padding[0] = holder.itemView.getPaddingLeft();
        padding[1] = holder.itemView.getPaddingRight();
        padding[2] = holder.itemView.getPaddingTop();
        padding[3] = holder.itemView.getPaddingBottom();

        // When no selection list is set, the checkbox is shown but its checked state and the
        // background are left as the last bind made them.
        if (selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (null != selectedPositions) {
                // position is autoboxed, so a list of Integer matches by value.
                boolean checked = selectedPositions.contains(position);
                holder.checkBox.setChecked(checked);
                if (checked) {
                    holder.itemView.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.selected_item_bg));
                } else {
                    holder.itemView.setBackgroundDrawable(null);
                }
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.itemView.setBackgroundResource(R.drawable.button_background_selector);
        }

        holder.itemView.setFocusable(true);
        // The array holds left, right, top, bottom, while setPadding takes left, top, right,
        // bottom, hence the index order 0, 2, 1, 3.
        holder.itemView.setPadding(padding[0], padding[2], padding[1], padding[3]);

        // A new listener is made on every bind and captures the position of that bind. No parent
        // view is passed to the listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(null, v, position);
                }
            }
        });

        if (null != itemLongClickListener) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemLongClickListener.onItemLongClick(null, v, position, false, true);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        } else {
            // Clears a long-click listener that an earlier bind may have left on this recycled
            // view.
            holder.itemView.setOnLongClickListener(null);
        }
    }

    public void setItemClickListener(FeaturedGridViewWrapper.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(FeaturedGridViewWrapper.OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * The list is kept by reference, so later changes by the caller show at the next bind.
     */
    public void setSelectedPositions(List<Integer> selectedPositions) {
        this.selectedPositions = selectedPositions;
    }

    /**
     * Does not redraw; call notifyDataSetChanged afterwards.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    @Override
    public int getItemCount() {
        // With no model there are zero rows.
        if (null != dataModel) {
            return dataModel.getCount();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(DiskUsageAdapter.UsageViewHolder holder, int position) {
        this.bindUsageViewHolder(holder, position);
    }

    @Override
    public DiskUsageAdapter.UsageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createUsageViewHolder(parent, viewType);
    }

    /**
     * The fields are filled by createUsageViewHolder, not by this constructor.
     */
    public static class UsageViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        TextView titleText;

        TextView subtitleText;

        TextView detailText;

        TextView extraText;

        CheckBox checkBox;

        UsageImageView rateView;

        /**
         * Constructs a new view holder with the given itemView.
         *
         * @param itemView The view that you want RecyclerView to bind data to.
         */
        public UsageViewHolder(View itemView) {
            super(itemView);
        }

    }
}
