/*
 * Settings row that shows the stored trigger mode and changes it through TriggerModeDialog; a
 * choice refreshes the adapter, reloads SwipeUiController and closes the dialog. Each click also
 * sets a bit in the trigger-mode flags in AppSettings, bit 2 for the float-helper variant and bit
 * 8 otherwise. isAvailable reports false once the bit for this item's variant is set, so the two
 * variants are tracked separately.
 */
package app.filetask;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.dianxinos.lazyswipe.R;
import com.dianxinos.lazyswipe.ui.SwipeUiController;

public class TriggerModeItem extends SettingItem {
    private boolean floatHelperMode;

    public TriggerModeItem(Context context, boolean isFloatHelperMode) {
        super(context);

        floatHelperMode = isFloatHelperMode;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.duswipe_setting_menu_trigger_mode);
    }

    @Override
    public String getSubtitle() {
        int mode = AppSettings.getInstance().getTriggerMode();
        switch (mode) {
        case 0: {
            return context.getString(R.string.duswipe_trigger_mode_trigger_from_corner_only);
        }
        case 1: {
            return context.getString(R.string.duswipe_trigger_mode_float_helper_only);
        }
        case 2: {
            return context.getString(R.string.duswipe_trigger_mode_float_helper_and_trigger_from_corner);
        }
        // Modes outside 0 to 2 give no subtitle.
        default:
            return null;
        }
    }

    @Override
    public boolean isAvailable() {
        int flags = AppSettings.getInstance().getTriggerModeFlags();
        if (floatHelperMode) {
            // Only this variant's bit matters; for example, flags of 8 still leave the
            // float-helper variant available.
            if ((flags & 2) == 2) {
                return false;
            }
        } else {
            if ((flags & 8) == 8) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onClick(Context context, final BaseAdapter adapter, View view) {
        if (context instanceof Activity) {
            if (((Activity)context).isFinishing()) {
                return;
            }
        }
        adapter.notifyDataSetChanged();
        final TriggerModeDialog dialog = new TriggerModeDialog(context);
        dialog.setOnModeChangedListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                adapter.notifyDataSetChanged();
                SwipeUiController.getInstance(TriggerModeItem.this.context).reload();
                dialog.dismiss();
            }
        });
        dialog.show();

        // mark this item as visited so it is no longer available
        int flags = AppSettings.getInstance().getTriggerModeFlags();
        if (floatHelperMode) {
            flags |= 2;
        } else {
            flags |= 8;
        }
        // The bit is written as soon as the dialog is showing, whether or not the user picks a
        // mode, and the OR keeps the other variant's bit.
        AppSettings.getInstance().setTriggerModeFlags(flags);
    }
}
