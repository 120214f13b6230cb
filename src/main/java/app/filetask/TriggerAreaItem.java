/*
 * Settings row for choosing the corner trigger areas. The subtitle names the bottom corners that
 * AppSettings has enabled, and the row is enabled only for trigger modes that use corners. A click
 * opens TriggerAreaActivity and then asks SwipeApp to refresh.
 */
package app.filetask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

import com.dianxinos.lazyswipe.TriggerAreaActivity;
import com.dianxinos.lazyswipe.R;
import com.dianxinos.lazyswipe.SwipeApp;

public class TriggerAreaItem extends SettingItem {
    private AppSettings settings;

    public TriggerAreaItem(Context context) {
        super(context);

        settings = AppSettings.getInstance();
    }

    @Override
    public boolean isEnabled() {
        // Modes 0 and 2 pass when the base class also reports enabled; mode 1, which
        // TriggerModeItem labels float helper only, leaves the row disabled.
        int triggerMode = settings.getTriggerMode();
        // trigger area only matters for the corner-trigger modes
        if (super.isEnabled() && (triggerMode == 0
                || triggerMode == 2)) {
            return true;
        }

        return false;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.setting_menu_trigger_area);
    }

    @Override
    public String getSubtitle() {
        boolean enDisabledBottomLeft = settings.isBottomLeftTrigger();
        boolean enDisabledBottomRight = settings.isBottomRightTrigger();
        // Example: both corners give the left text, " & ", then the right text; one corner gives
        // just its name; none gives an empty string.
        StringBuilder title = new StringBuilder();
        if (enDisabledBottomLeft) {
            title.append(context.getString(R.string.bottom_left_text));
        }
        if (enDisabledBottomRight) {
            if (enDisabledBottomLeft) {
                title.append(" & ");
            }
            title.append(context.getString(R.string.bottom_right_text));
        }

        return title.toString();
    }

    @Override
    public void onClick(Context context, BaseAdapter adapter, View view) {
        if (context instanceof Activity) {
            if (((Activity)context).isFinishing()) {
                return;
            }
        }
        Intent intent = new Intent(context, TriggerAreaActivity.class);
        context.startActivity(intent);
        // startActivity returns before the new screen runs, so this refresh happens before the
        // user changes anything there.
        SwipeApp.getInstance().refresh();
    }
}
