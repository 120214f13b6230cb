/*
 * Adapts one DLNA device to a RecyclerView: position 0 is a header with the device's friendly name
 * and the result of NetworkHelper.getWifiSsid, the rows from buildItems follow, and a footer takes
 * the last position unless headerHidden is set. The constructor reads the device once: isEsDevice
 * sets headerHidden and hasAvTransport sets connected, which decides whether rows are greyed out
 * or clickable. getItemCount and getItemViewType must agree on this layout, since bindItem maps
 * positions back to items by subtracting the header slot.
 */
package app.filetask;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dlna.activity.DlnaDeviceFileSelectActivity;
import com.pelvorix.android.ui.dlna.dialog.NoticeDialog;

import java.util.ArrayList;
import java.util.List;

public class DlnaDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER_TYPE = 0;
    private static final int ITEM_TYPE = 1;
    private static final int FOOTER_TYPE = 2;

    private DlnaDevice device;
    public Context context;
    private String deviceName;
    public boolean headerHidden;
    public LayoutInflater inflater;
    private Listener listener;
    private boolean connected;
    private List<Item> items;

    public class Item {
        public String title;
        public String subtitle;

        public Item(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }
    }

    public DlnaDeviceAdapter(Context context, Listener listener, DlnaDevice device) {
        this.context = context;
        // Despite the name, this flag only removes the footer; getItemViewType still returns the
        // header for position 0.
        this.headerHidden = device.isEsDevice();
        this.inflater = LayoutInflater.from(this.context);
        this.listener = listener;
        this.device = device;

        this.items = buildItems();

        deviceName = NetworkHelper.getWifiSsid();
        // Read only here, so rebinding won't pick up a later change in the device's transport; the
        // adapter must be rebuilt for that.
        connected = this.device.hasAvTransport();
    }

    /**
     * As written returns one row, so the list body is just position 1.
     */
    public List<Item> buildItems() {
        List<Item> list = new ArrayList<>();

        list.add(new Item(context.getString(R.string.media), context.getString(R.string.local_vidoe)));
        return list;
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView actionView;
        ImageView iconView;
        TextView nameView;

        public HeaderHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.dlna_device_title);
            this.actionView = (ImageView) itemView.findViewById(R.id.action_view);
            this.iconView = (ImageView) itemView.findViewById(R.id.state_view);
            this.nameView = (TextView) itemView.findViewById(R.id.tv_hotspot_name);
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder {
        RelativeLayout containerView;

        public FooterHolder(View itemView) {
            super(itemView);
            this.containerView = (RelativeLayout) itemView.findViewById(R.id.footer_container);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView subtitleView;
        TextView titleView;
        ImageView iconView;

        public ItemHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.title_view);
            this.subtitleView = (TextView) itemView.findViewById(R.id.subtitle_view);
            this.iconView = (ImageView) itemView.findViewById(R.id.icon_view);
        }
    }

    /**
     * Adapter positions are shifted by one for the header, so position p reads items.get(p - 1);
     * position 1 reads index 0.
     */
    private void bindItem(ItemHolder holder, final int position) {
        if (items == null || position > items.size()) {
            return;
        }

        holder.subtitleView.setText(items.get(position - 1).subtitle);
        holder.titleView.setText(items.get(position - 1).title);

        // Without AVTransport the row gets an arrow and grey text, and no click listener is set
        // here.
        if (!connected) {
            holder.iconView.setImageResource(R.drawable.arrow_right);
            holder.subtitleView.setTextColor(context.getResources().getColor(R.color.text_color_4));
            holder.titleView.setTextColor(context.getResources().getColor(R.color.text_color_4));
            return;
        }

        holder.subtitleView.setTextColor(context.getResources().getColor(R.color.text_color_6));
        holder.titleView.setTextColor(context.getResources().getColor(R.color.text_color_secondary));
        Drawable drawable = context.getResources().getDrawable(R.drawable.tv_play);
        holder.iconView.setImageDrawable(DensityUtil.tintDrawable(drawable,
                context.getResources().getColor(R.color.text_color_secondary)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAction();
                // Every tap notifies the listener first; only position 1, the first row, also
                // starts DlnaDeviceFileSelectActivity for this device.
                if (position == 1) {
                    DlnaDeviceFileSelectActivity.start(context, device);
                    StatisticsManager.getInstance().reportEvent("connect_device_dialog_cast");
                }
            }
        });
    }

    private void bindHeader(HeaderHolder holder) {
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAction();
            }
        });

        holder.titleView.setText(device.getFriendlyName());
        Drawable drawable = context.getResources().getDrawable(R.drawable.set_net_assist);
        holder.iconView.setImageDrawable(DensityUtil.tintDrawable(drawable, context.getResources()
                .getColor(R.color.text_color_3)));
        // The state icon opens a NoticeDialog rather than calling the listener.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticeDialog dialog = new NoticeDialog(context);
                dialog.show();
            }
        });

        holder.nameView.setText(deviceName);
    }

    private void bindFooter(final FooterHolder holder) {
        // The footer shows unless the AppState boolean stored under the device's friendly name is
        // true; with headerHidden set it is always gone.
        if (!headerHidden) {
            if (AppState.getInstance().getBoolean(device.getFriendlyName(), false)) {
                holder.containerView.setVisibility(View.GONE);
            } else {
                holder.containerView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.containerView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with one item and headerHidden false the count is 3, giving header at 0, item
        // at 1, footer at 2; with headerHidden true the count is 2 and position 1 stays an item.
        int type = ITEM_TYPE;
        if (position == 0) {
            type = HEADER_TYPE;
        } else {
            if (!headerHidden && position == getItemCount() - 1) {
                type = FOOTER_TYPE;
            }
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // One slot for the header, plus one for the footer when it is shown.
        if (headerHidden) {
            return items.size() + 1;
        }
        return items.size() + 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on holder class; each holder class is created only for its matching view type
        // in onCreateViewHolder.
        if (holder instanceof HeaderHolder) {
            bindHeader((HeaderHolder) holder);
        } else if (holder instanceof ItemHolder) {
            bindItem((ItemHolder) holder, position);
        } else if (holder instanceof FooterHolder) {
            bindFooter((FooterHolder) holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER_TYPE:
                return new HeaderHolder(LayoutInflater.from(context).inflate(R.layout.view_dlna_device_header, parent, false));
            case ITEM_TYPE:
                return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.view_dlna_device_item, parent, false));
            case FOOTER_TYPE:
                return new FooterHolder(LayoutInflater.from(context).inflate(R.layout.view_dlna_device_footer, parent, false));
        }
        // Only reached for a type getItemViewType never returns.
        return null;
    }

    /**
     * Called by the header's action view and by taps on rows of a connected device.
     */
    public interface Listener {
        void onAction();
    }
}
