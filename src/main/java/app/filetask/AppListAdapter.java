/*
 * Adapter that shows a list of apps, each row with an icon, a label and a selection marker. The
 * constructor copies the given app entries into its own list, and getView fills recycled rows from
 * that list. Icons come from an IconLoader built around this adapter, looked up by package name
 * and the icon view's hash code, and reloadIcons asks that loader to refresh.
 */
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
     * The adapter's own list of entries; later adds or removes on the caller's list are not seen
     * here.
     */
    private List<AppInfo> items = new ArrayList<>(); // 应用列表项
    private Context context;
    private IconLoader iconLoader;  //图标加载

    public AppListAdapter(Context context, List<AppInfo> info) {
        this.context = context;
        iconLoader = new IconLoader(this);
        if (info != null) {
            items.addAll(info);
        }
    }

    /**
     * Passes the refresh request to the icon loader created in the constructor.
     */
    public void reloadIcons() {
        iconLoader.refresh();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates a row only when no recycled view is given, and caches its child views in a
        // ViewHolder tag so later calls skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.slient_app_item_layout, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.slient_app_image_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.slient_app_app_name);
            holder.editView = (ImageView) convertView.findViewById(R.id.slient_app_edit_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AppInfo infoItem = items.get(position);
        //更新选中状态
        holder.editView.setSelected(infoItem.selected);
        // 更新label名称
        holder.nameView.setText(infoItem.label);

        //更新图标
        Drawable drawable = iconLoader.loadIcon(infoItem.packageName, holder.iconView.hashCode());
        // When the loader returns null the row shows the platform default app icon, so a recycled
        // row never keeps the previous app's icon.
        if (drawable != null) {
            holder.iconView.setImageDrawable(drawable);
        } else {
            holder.iconView.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        return convertView;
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
