/*
 * Settings row for the inactive-app list kept by SilentAppStore: the subtitle shows how many
 * packages it holds, and a click opens SilentAppDialog. The dialog is cached in a field, so clicks
 * while it is showing do nothing. Confirming refreshes the adapter so the count is re-read, and
 * dismissal clears the field so the next click builds a new dialog.
 */
package app.filetask;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.BaseAdapter;

import com.dianxinos.lazyswipe.R;

public class SilentAppItem extends SettingItem {
    private SilentAppDialog dialog;

    public SilentAppItem(Context context) {
        super(context);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.setting_menu_inactive);
    }

    @Override
    public String getSubtitle() {
        int count = SilentAppStore.getInstance().getPackages().size();
        // An empty list gets its own string; otherwise the count fills the format, for example 3
        // is passed as the argument.
        if (count == 0) {
            return context.getString(R.string.slient_app_none_second_title);
        } else {
            return String.format(context.getString(R.string.slient_app_second_title), count);
        }
    }

    @Override
    public void onClick(Context context, final BaseAdapter adapter, View view) {
        if (context instanceof Activity) {
            if (((Activity)context).isFinishing()) {
                return;
            }
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (dialog == null) {
            dialog = new SilentAppDialog(context);
            dialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    adapter.notifyDataSetChanged();
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Clearing here means a dismissed dialog, built with an earlier click's
                    // context, is never reused.
                    dialog = null;
                }
            });
        }
        dialog.show();
    }
}
