/*
 * Toggle row for the search bar setting: isEnabled reads the flag from AppSettings, and onClick
 * writes its inverse and then refreshes the adapter so the row redraws with the new state.
 */
package app.filetask;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.dianxinos.lazyswipe.R;

public class SearchBarItem extends SettingItem {

    public SearchBarItem(Context context) {
        super(context);
    }

    @Override
    public boolean isEnabled() {
        return AppSettings.getInstance().isSearchBarEnabled();
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.duswipe_search_bar_enable);
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public void onClick(Context context, BaseAdapter adapter, View view) {
        // The value is logged before and after the write so the flip can be checked in the log.
        SilentLog.logInfo("swipeSwitch", "onclick b = " + isEnabled());
        AppSettings.getInstance().setSearchBarEnabled(!isEnabled());
        SilentLog.logInfo("swipeSwitch", "onclick A = " + isEnabled());
        adapter.notifyDataSetChanged();
    }
}
