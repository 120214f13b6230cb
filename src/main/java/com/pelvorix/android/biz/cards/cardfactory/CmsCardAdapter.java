package com.pelvorix.android.biz.cards.cardfactory;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.fs.FsEntry;

import app.filetask.IconHelper;
import app.filetask.FileThumbnailLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards of a card list, here one a file of the new-file log: its icon (or thumbnail) and its
 * name. Destroyed, it shows nothing more.
 */
public class CmsCardAdapter extends RecyclerView.Adapter<CmsCardAdapter.CardHolder> {

    static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        CardHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.icon);
            this.title = (TextView) view.findViewById(R.id.title);
        }
    }

    private final Context context;
    private List<FsEntry> files = new ArrayList<FsEntry>();

    public CmsCardAdapter(Context context) {
        this.context = context;
    }

    public void setFiles(List<FsEntry> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    public void destroy() {
        setFiles(new ArrayList<FsEntry>());
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardHolder(LayoutInflater.from(context).inflate(R.layout.widget_filelist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        FsEntry file = files.get(position);
        holder.icon.setImageDrawable(IconHelper.getIcon(file));
        if (IconHelper.needsThumbnail(file)) {
            FileThumbnailLoader.load(file.getPath(), holder.icon, file);
        }
        holder.title.setText(file.getName());
    }
}
