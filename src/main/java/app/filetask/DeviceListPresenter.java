package app.filetask;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.android.dlna.DlnaManager;
import com.pelvorix.android.ui.dlna.dialog.MessageDialog;
import com.pelvorix.fs.BaseFileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's videos and music, one row each, to play on a DLNA device: a tap casts the file, and
 * the file the device plays is shown in bold.
 */
public class DeviceListPresenter extends RecyclerView.Adapter<DeviceListPresenter.ViewHolder> implements ListPresenter {

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView path;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(android.R.id.text1);
            path = (TextView) itemView.findViewById(android.R.id.text2);
        }
    }

    protected final Activity activity;
    protected final PresenterCallback callback;
    protected final DlnaDevice device;
    private final List<String> paths = new ArrayList<String>();
    private OnItemClickListener onItemClickListener;

    public DeviceListPresenter(Activity activity, PresenterCallback callback, DlnaDevice device) {
        this.activity = activity;
        this.callback = callback;
        this.device = device;
        reset();
    }

    /** The MediaStore media types listed. */
    protected int[] getMediaTypes() {
        return new int[] { MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO };
    }

    public void reset() {
        this.paths.clear();
        StringBuilder selection = new StringBuilder();
        String[] args = new String[getMediaTypes().length];
        for (int i = 0; i < args.length; i++) {
            selection.append(i == 0 ? "" : " OR ").append(MediaStore.Files.FileColumns.MEDIA_TYPE).append("=?");
            args[i] = String.valueOf(getMediaTypes()[i]);
        }
        Cursor cursor = this.activity.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[] { MediaStore.Files.FileColumns.DATA }, selection.toString(), args,
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                this.paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return this.paths.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(this.activity).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final String path = this.paths.get(position);
        String playing = this.device == null ? "" : this.device.getPlayingUri();
        boolean isPlaying = playing != null && playing.length() > 0 && path.equals(playing);
        holder.name.setText(new File(path).getName());
        holder.name.setTypeface(null, isPlaying ? Typeface.BOLD : Typeface.NORMAL);
        holder.path.setText(path);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
                DlnaManager.getInstance().castToDevice(device, new BaseFileEntry(path), new PlayCallback() {
                    public void onSuccess() {
                        new MessageDialog(activity).show();
                        notifyDataSetChanged();
                    }

                    public void onFailure() {
                    }
                });
            }
        });
    }
}
