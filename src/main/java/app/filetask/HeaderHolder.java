/*
 * Header item that hosts the storage shortcut panel and reacts to its size results. bindPanel
 * registers this holder as the panel's listener before attaching the panel to the top row. The
 * first size result for the home path may set the red-dot state; every result then recolors the
 * icon background and the home card's progress and asks the activity to refresh its header.
 */
package app.filetask;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;

public class HeaderHolder extends BaseViewHolder implements ShortcutPanel.ResultListener {
    private ShortcutPanel panel;
    private LinearLayout topRow;
    private LinearLayout iconContainer;
    private boolean firstUpdate = true;

    public HeaderHolder(Context context) {
        super(context, R.layout.home_header);
    }

    @Override
    protected void initView(View itemView) {

    }

    public void bindPanel(ShortcutPanel panel) {
        this.panel = panel;
        this.panel.setListener(this);
        topRow = (LinearLayout) itemView.findViewById(R.id.top_row);
        iconContainer = (LinearLayout) itemView.findViewById(R.id.home_icon_container);
        panel.attach(topRow);  // 挂到顶部的View中，即topRow的容器当中
    }

    public void refreshPanel(Object obj) {
        panel.refresh();
    }

    @Override
    public void onSizeResult(boolean isCurrentPath, ShortcutPanel.SizeInfo sizeInfo) {
        // Only the first home-path result carrying size data decides the red dot; later results
        // just repaint. For example 85 of 100 bytes used gives 85% >= 80, so the dot shows if a
        // reminder is due.
        if (firstUpdate && isCurrentPath && sizeInfo != null) {
            firstUpdate = false;
            // Float arithmetic, so a zero total yields infinity or NaN instead of throwing.
            boolean status = 100.0F * sizeInfo.usedBytes / sizeInfo.totalBytes >= 80.0F;
            if (ActionBarRedDot.isReminderDue() && status) {
                StatisticsManager.getInstance().logEvent("hp_header_red", "red");
                ActionBarRedDot.setShown(true);
            } else {
                ActionBarRedDot.setShown(false);
            }
        }
        updateHeader();
    }

    private void updateHeader() {
        int iconResId = R.drawable.home_icon_bg;
        int progressColor = R.color.primaryColor;
        if (ActionBarRedDot.isShown()) {
            iconResId = R.drawable.home_icon_red_bg;
            progressColor = R.color.red;
        }

        if (iconContainer != null) {
            iconContainer.setBackgroundResource(iconResId);
        }
        if (panel != null) {
            panel.updateCurrentProgress(context.getResources().getColor(progressColor));
        }
        if (context instanceof FileExplorerActivity) {
            FileExplorerActivity fexActivity = (FileExplorerActivity) context;
            fexActivity.refreshHomeHeader(true);
        }
    }
}
