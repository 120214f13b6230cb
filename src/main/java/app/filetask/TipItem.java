/*
 * Settings row of type 1 that shows only a tip title, with no subtitle and no click action.
 */
package app.filetask;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.dianxinos.lazyswipe.R;

public class TipItem extends SettingItem {
    public TipItem(Context context) {
        super(context);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.setting_tip);
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public void onClick(Context context, BaseAdapter adapter, View view) {}
}
