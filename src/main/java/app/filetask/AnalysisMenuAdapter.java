package app.filetask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * What an analysis can look at: each storage and the media and document categories; the one
 * analysed is checked.
 */
public class AnalysisMenuAdapter extends BaseAdapter {
    private final Context context;
    private final List<AnalysisMenuItem> items = new ArrayList<AnalysisMenuItem>();
    private String selectedPath;

    public static class AnalysisMenuItem {
        public final String path;
        public final String title;

        AnalysisMenuItem(String path, String title) {
            this.path = path;
            this.title = title;
        }
    }

    public AnalysisMenuAdapter(Context context) {
        this.context = context;
        for (String storage : FileUtils.getStoragePaths()) {
            this.items.add(new AnalysisMenuItem(storage, FileUtils.getStorageName(storage)));
        }
        this.items.add(new AnalysisMenuItem("pic://", context.getString(R.string.analysis_category_image)));
        this.items.add(new AnalysisMenuItem("video://", context.getString(R.string.analysis_category_video)));
        this.items.add(new AnalysisMenuItem("music://", context.getString(R.string.analysis_category_music)));
        this.items.add(new AnalysisMenuItem("doc://", context.getString(R.string.analysis_category_document)));
        this.items.add(new AnalysisMenuItem(FileUtils.APP, context.getString(R.string.analysis_category_app)));
    }

    public void setSelectedPath(String path) {
        this.selectedPath = path;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public AnalysisMenuItem getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(this.context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        AnalysisMenuItem item = getItem(position);
        view.setText(item.title);
        view.setChecked(FileUtils.isSamePath(item.path, this.selectedPath));
        return view;
    }
}
