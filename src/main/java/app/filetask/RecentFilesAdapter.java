package app.filetask;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The send page's list: a first row of the history's kinds (1 apps to 5 other files), each with
 * its count of new files, a tap opening the kind's files (filesend://kind); then the rows of the
 * inner adapter, the history by day and device.
 */
public class RecentFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_CATEGORIES = -1;

    private final Activity activity;
    private SectionedAdapter<?, ?> innerAdapter;
    private Map<Integer, Integer> categoryCounts = new HashMap<>();

    public RecentFilesAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The inner adapter's rows follow the first row; its changes show here.
     */
    public void setInnerAdapter(SectionedAdapter<?, ?> adapter) {
        this.innerAdapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition + 1, toPosition + 1);
            }
        });
    }

    public void setCategoryCounts(Map<Integer, Integer> categoryCounts) {
        this.categoryCounts = categoryCounts;
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        return 1 + (innerAdapter == null ? 0 : innerAdapter.getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_CATEGORIES : innerAdapter.getItemViewType(position - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_CATEGORIES) {
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }
        LinearLayout row = new LinearLayout(activity);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        String[] names = activity.getResources().getStringArray(R.array.filesend_categories);
        for (int i = 0; i < names.length; i++) {
            final int category = i + 1;
            TextView text = new TextView(activity);
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, 24, 0, 24);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileExplorerActivity explorer = FileExplorerActivity.getInstance();
                    if (explorer != null) {
                        // the kind's files that came until now are no longer new
                        AppSettings.getInstance().putLong("filesend_time_" + category, System.currentTimeMillis());
                        explorer.openPath("filesend://" + category);
                    }
                }
            });
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position > 0) {
            innerAdapter.onBindViewHolder(holder, position - 1);
            return;
        }
        String[] names = activity.getResources().getStringArray(R.array.filesend_categories);
        ViewGroup row = (ViewGroup) holder.itemView;
        for (int i = 0; i < row.getChildCount(); i++) {
            Integer count = categoryCounts.get(i + 1);
            ((TextView) row.getChildAt(i)).setText(count != null && count > 0
                    ? activity.getString(R.string.filesend_category_new, names[i], count) : names[i]);
        }
    }
}
