package app.filetask;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.topclassify.ClassifyItem;

import java.util.List;

/**
 * The home list's card of the new-file log: its body opens the log, its button (view) hides or
 * shows the body, which the "show_home_log" setting keeps.
 */
public class LogCardHolder extends BaseViewHolder {

    public interface LogCardListener {
        void onLogVisibilityChanged(boolean visible);
    }

    public View view;
    private View body;
    private TextView summary;

    public LogCardHolder(Context context) {
        super(context, R.layout.home_log_card);
    }

    @Override
    protected void initView(View itemView) {
        view = itemView.findViewById(R.id.log_card_toggle);
        body = itemView.findViewById(R.id.log_card_body);
        summary = (TextView) itemView.findViewById(R.id.log_card_summary);
        body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FileExplorerActivity.getInstance() != null) {
                    FileExplorerActivity.getInstance().openPath("log://");
                }
            }
        });
    }

    public void setLogVisible(Boolean visible) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_home_log", visible).apply();
        body.setVisibility(visible ? View.VISIBLE : View.GONE);
        ((TextView) view).setText(visible ? R.string.log_card_hide : R.string.log_card_show);
    }

    // The log's categories, named under the card's title.
    public void bindClassify(List<ClassifyItem> items) {
        StringBuilder text = new StringBuilder();
        for (ClassifyItem item : items) {
            text.append(text.length() == 0 ? "" : ", ").append(context.getString(item.titleRes));
        }
        summary.setText(text);
    }
}
