package app.filetask;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.topclassify.ClassifyItem;

import java.util.List;

/**
 * Rows of category items (an icon and a title); a tap opens the item's page in the main window.
 */
public class ClassifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<ClassifyItem> items;

    public ClassifyAdapter(Context context, List<ClassifyItem> items) {
        this.context = context;
        this.items = items;
    }

    public List<ClassifyItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.classify_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ClassifyItem item = items.get(position);
        ((ImageView) holder.itemView.findViewById(R.id.classify_icon)).setImageResource(item.iconRes);
        ((TextView) holder.itemView.findViewById(R.id.classify_title)).setText(item.titleRes);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileExplorerActivity.getInstance() != null) {
                    FileExplorerActivity.getInstance().openPath(item.url != null ? item.url : item.name);
                }
            }
        });
    }
}
