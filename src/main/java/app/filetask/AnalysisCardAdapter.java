package app.filetask;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.android.biz.cards.cardfactory.CardFactory;
import com.pelvorix.android.pop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The result cards of an analysis: one card a kind of file, with how many there are and their size.
 */
public class AnalysisCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<AnalysisRecord> cards = new ArrayList<AnalysisRecord>();
    // Where the analysis was opened from, for the cards' events.
    public String from = "";

    public AnalysisCardAdapter(Context context) {
        this.context = context;
    }

    public void setCards(List<AnalysisRecord> records) {
        this.cards.clear();
        this.cards.addAll(records);
        notifyDataSetChanged();
    }

    // The page's remote cards are loaded beside the records.
    public void loadCards(String page, boolean refresh) {
        CardFactory.getInstance().loadCards(page);
    }

    // A record found anew replaces the card of its kind.
    public void updateRecord(AnalysisRecord record) {
        for (int i = 0; i < this.cards.size(); i++) {
            if (this.cards.get(i).type == record.type) {
                this.cards.set(i, record);
                notifyItemChanged(i);
                return;
            }
        }
    }

    public void updateRecords(Object[] records) {
        for (Object record : records) {
            updateRecord((AnalysisRecord) record);
        }
    }

    public void onResume() {
        notifyDataSetChanged();
    }

    public void release() {
        this.cards.clear();
    }

    @Override
    public int getItemCount() {
        return this.cards.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(this.context).inflate(R.layout.analysis_result_card, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AnalysisRecord record = this.cards.get(position);
        ((TextView) holder.itemView.findViewById(R.id.analysis_result_title)).setText(record.title);
        ((TextView) holder.itemView.findViewById(R.id.analysis_result_size)).setText(
                this.context.getResources().getQuantityString(R.plurals.analysis_result_files, record.count, record.count)
                        + ", " + Formatter.formatFileSize(this.context, record.size));
    }
}
