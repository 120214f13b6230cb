package app.filetask;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianxinos.lazyswipe.R;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {

    /**
     * Holds its own copy of the rows, so later changes to the caller's list do not reach this
     * adapter.
     */
    private List<AppInfo> items = new ArrayList<>(); // 应用列表项
    private Context context;
    private IconLoader iconLoader;  //图标加载

    public AppListAdapter(Context context, List<AppInfo> info) {
        this.context = context;
        iconLoader = new IconLoader(this);
        // A null list leaves the adapter empty rather than failing.
        if (info != null) {
            items.addAll(info);
        }
    }

    public void reloadIcons() {
        iconLoader.refresh();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View cV, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Only freshly inflated rows get a ViewHolder tag, so any recycled view passed in must
        // have come from this adapter.
        if (cV == null) {
            holder = new ViewHolder();
            cV = LayoutInflater.from(context).inflate(R.layout.slient_app_item_layout, null);
            holder.iconView = (ImageView) cV.findViewById(R.id.slient_app_image_icon);
            holder.nameView = (TextView) cV.findViewById(R.id.slient_app_app_name);
            holder.editView = (ImageView) cV.findViewById(R.id.slient_app_edit_icon);
            cV.setTag(holder);
        } else {
            holder = (ViewHolder) cV.getTag();
        }

        AppInfo infoItem = items.get(i);
        //更新选中状态
        holder.editView.setSelected(infoItem.selected);
        // 更新label名称
        holder.nameView.setText(infoItem.label);

        //更新图标
        Drawable drawable = iconLoader.loadIcon(infoItem.packageName, holder.iconView.hashCode());
        // Falls back to the system default icon when nothing is loaded, so a recycled row never
        // keeps another app's icon.
        if (drawable != null) {
            holder.iconView.setImageDrawable(drawable);
        } else {
            holder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        return cV;
    }

    public class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public ImageView editView;
    }

    // 应用信息
    public static class AppInfo {
        public String packageName;
        public String label;
        public boolean selected;

        public AppInfo(String name, String label) {
            this.packageName = name;
            this.label = label;
        }
    }

}
