/*
 * Settings row that shows the display occasion stored in SilentAppStore and lets the user change
 * it through a radio dialog. getSubtitle maps stored modes 0, 1 and 2 to their strings. onClick
 * opens ShowOccasionDialog, and when a radio choice is checked it refreshes the adapter, so the
 * list re-reads getSubtitle, and then closes the dialog.
 */
package app.filetask;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.dianxinos.lazyswipe.R;

public class OccasionItem extends SettingItem {
    public OccasionItem(Context context) {
        super(context);
    }

    @Override
    public void onClick(Context context, final BaseAdapter adapter, View view) {
        // A finishing Activity cannot host a new dialog, so the click is dropped in that case.
        if (context instanceof Activity) {
            if (((Activity)context).isFinishing()) {
                return;
            }
        }
        final ShowOccasionDialog dialog = new ShowOccasionDialog(context);
        dialog.setOnCheckedListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.setting_menu_show_occasion);
    }

    @Override
    public String getSubtitle() {
        int mode = SilentAppStore.getInstance().getOccasion();
        switch (mode) {
        case 0: {
            return context.getString(R.string.show_occassion_home_only);
        }
        case 1: {
            return context.getString(R.string.show_occassion_home_without_full_screen);
        }
        case 2: {
            return context.getString(R.string.show_occassion_home_with_all_apps);
        }
        // Any stored mode outside 0 to 2 yields no subtitle.
        default:
            return null;
        }
    }
}
