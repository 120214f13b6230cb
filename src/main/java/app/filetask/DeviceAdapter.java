package app.filetask;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The DLNA devices found on the network, one row each (name, and what it plays). In the cast
 * dialog (mode 0) only devices that can play media (AVTransport) are listed; the device page
 * (mode 1) lists all.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView state;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(android.R.id.text1);
            state = (TextView) itemView.findViewById(android.R.id.text2);
        }
    }

    private final Context context;
    private final int mode;
    private final List<DlnaDevice> items = new ArrayList<DlnaDevice>();
    private OnItemClickListener onItemClickListener;

    public DeviceAdapter(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public List<DlnaDevice> getItems() {
        return items;
    }

    public DlnaDevice getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public DlnaDevice getDevice(int position) {
        return getItem(position);
    }

    public int indexOf(DlnaDevice device) {
        return items.indexOf(device);
    }

    /**
     * Puts the device in place of its earlier entry or at the end, and returns its position; -1
     * when this list does not take it.
     */
    public int addOrUpdate(DlnaDevice device, boolean notify) {
        if (device == null || (mode == 0 && !device.hasAvTransport())) {
            return -1;
        }
        int position = items.indexOf(device);
        if (position >= 0) {
            items.set(position, device);
            if (notify) {
                notifyItemChanged(position);
            }
        } else {
            items.add(device);
            position = items.size() - 1;
            if (notify) {
                notifyItemInserted(position);
            }
        }
        return position;
    }

    public void addDevice(DlnaDevice device) {
        addOrUpdate(device, true);
    }

    /** Returns the position the device had, or -1 when it was not listed. */
    public int remove(DlnaDevice device, boolean notify) {
        int position = items.indexOf(device);
        if (position >= 0) {
            items.remove(position);
            if (notify) {
                notifyItemRemoved(position);
            }
        }
        return position;
    }

    public void removeDevice(DlnaDevice device) {
        remove(device, true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final DlnaDevice device = items.get(position);
        holder.name.setText(device.getFriendlyName());
        holder.state.setText(device.isPlaying() ? device.getPlayingUri() : "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the position in this list: a list that wraps this one (the device page's, with its header) counts others
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, items.indexOf(device));
                }
            }
        });
    }
}
