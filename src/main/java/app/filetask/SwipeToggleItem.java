/*
 * Settings row that switches the swipe feature on and off. Turning it on flips it at once, while
 * turning it off first shows SwipeDialog and flips only on confirm; both paths report an analytics
 * event. toggleSwipe writes through SwipeApp, reloads SwipeUiController and refreshes the adapter.
 */
package app.filetask;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.dianxinos.lazyswipe.R;
import com.dianxinos.lazyswipe.SwipeApp;
import com.dianxinos.lazyswipe.ui.SwipeUiController;

public class SwipeToggleItem extends SettingItem {
    SwipeDialog dialog;

    public SwipeToggleItem(Context context) {
        super(context);
    }

    @Override
    public boolean isEnabled() {
        return AppSettings.getInstance().isSwipeEnabled();
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.setting_enable_swipe);
    }

    @Override
    public String getSubtitle() {
        return context.getString(R.string.setting_enable_swipe_contain_sponsored);
    }

    @Override
    public void onClick(Context context, final BaseAdapter adapter, View view) {
        if (isEnabled()) {
            // A second click while the confirmation is showing does not open another dialog.
            if (dialog == null || !dialog.isShowing()) {
                dialog = new SwipeDialog(this.context, new SwipeDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        toggleSwipe(adapter);
                        SwipeAnalytics.reportEvent(SwipeToggleItem.this.context, "ds_sbs", "ds_ssotf");
                    }
                });
                dialog.show();
                SwipeAnalytics.reportEvent(this.context, "ds_ddk", "ds_dds");
            }
        } else {
            toggleSwipe(adapter);
            SwipeAnalytics.reportEvent(this.context, "ds_sbs", "ds_ssfto");
        }
    }

    /**
     * The state is read once before any write, so enable keeps the old value for every later step.
     */
    private void toggleSwipe(final BaseAdapter adapter) {
        Boolean enable = isEnabled();

        SwipeApp.getInstance().setSwipeEnabled(!enable);
        // Only when switching off, and the flag still reads true after setSwipeEnabled, is the
        // sponsored setting also turned off.
        if (enable && isEnabled()) {
            AppSettings.getInstance().setSponsoredSwipe(!enable);
        }
        SwipeApp.getInstance().setSwipeActive(!enable);
        SwipeUiController.getInstance(context).reload();

        adapter.notifyDataSetChanged();
    }
}
