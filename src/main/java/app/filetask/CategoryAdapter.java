package app.filetask;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.FileSendView;
import com.pelvorix.fs.FsEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The files of one kind of the transfer history, in the send page's grid: a tap opens one (or, in
 * selection, selects it), a long press selects it. Pictures (kind 2) get cells of the given width.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final List<SendFileItem> items = new ArrayList<>();
    private int category;
    private int itemWidth;

    public CategoryAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        notifyDataSetChanged();
    }

    /**
     * Null empties the grid.
     */
    public void setItems(List<SendFileItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void removeItem(FsEntry entry) {
        int index = items.indexOf(entry);
        if (index >= 0) {
            items.remove(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(activity);
        text.setPadding(16, 16, 16, 16);
        text.setTextColor(activity.getResources().getColor(R.color.text_primary_color));
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SendFileItem item = items.get(position);
        TextView text = (TextView) holder.itemView;
        text.setLayoutParams(new RecyclerView.LayoutParams(category == 2 && itemWidth > 0 ? itemWidth : ViewGroup.LayoutParams.MATCH_PARENT,
                category == 2 && itemWidth > 0 ? itemWidth : ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setText(item.getName());
        text.setBackgroundResource(item.selected ? R.color.selected_item_bg : 0);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileExplorerActivity explorer = FileExplorerActivity.getInstance();
                if (FileSendView.selectionActive) {
                    toggleSelection(item);
                } else if (explorer != null && item.directory) {
                    explorer.openPath(item.getPath());
                } else if (explorer != null) {
                    explorer.openFile(item.getName(), item.getPath());
                }
            }
        });
        text.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggleSelection(item);
                return true;
            }
        });
    }

    private void toggleSelection(SendFileItem item) {
        item.selected = !item.selected;
        if (item.selectionListener != null) {
            item.selectionListener.onSelectionChanged(item, item.selected, null);
        }
        notifyDataSetChanged();
    }
}
