package app.filetask;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.view.FileSendView;
import com.pelvorix.android.view.FileSendView.HistorySection;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The send page's history: a header for each day and device with its file count, then its files,
 * each with the way it went, the device and the time. While the page selects, a tap selects.
 */
public class SectionAdapter extends SectionedAdapter<HistorySection, SendFileItem> {

    public SectionAdapter(Context context, Map<HistorySection, List<SendFileItem>> data) {
        super(context, data);
    }

    private RecyclerView.ViewHolder textRow(int paddingLeft) {
        TextView text = new TextView(context);
        text.setPadding(paddingLeft, 16, 16, 16);
        text.setTextColor(context.getResources().getColor(R.color.text_primary_color));
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    protected RecyclerView.ViewHolder onCreateSectionHolder(ViewGroup parent) {
        return textRow(16);
    }

    @Override
    protected void onBindSection(RecyclerView.ViewHolder holder, HistorySection section, boolean expanded) {
        ((TextView) holder.itemView).setText((expanded ? "- " : "+ ") + section.label + " (" + section.count + ")");
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        return textRow(48);
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, SendFileItem item) {
        String way = context.getString(item.direction == FileHistoryManager.SENT ? R.string.filesend_sent_to : R.string.filesend_received_from,
                item.deviceName);
        ((TextView) holder.itemView).setText(item.getName() + (item.directory ? " (" + item.childCount + ")" : "") + "\n" + way + "  "
                + DateFormat.getTimeFormat(context).format(new Date(item.time)));
        holder.itemView.setBackgroundResource(item.selected ? R.color.selected_item_bg : 0);
    }

    @Override
    protected boolean isSelecting() {
        return super.isSelecting() || FileSendView.selectionActive;
    }

    @Override
    protected void toggleSelection(SelectedItem selectedItem, SendFileItem item) {
        item.selected = !item.selected;
        if (item.selectionListener != null) {
            item.selectionListener.onSelectionChanged(item, item.selected, selectedItem);
        }
    }
}
