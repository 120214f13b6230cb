package com.pelvorix.android.pop.app.messagebox;

import com.pelvorix.android.statistics.StatisticsManager;

/**
 * The message box's statistics: its entry shown, the box opened.
 */
public class MessageBoxStats {

    public static void onShown() {
        StatisticsManager.getInstance().reportEvent("msgbox_show", "show");
    }

    public static void onOpened() {
        StatisticsManager.getInstance().reportEvent("msgbox_open", "click");
    }

    static void onOpened(boolean badgeShown) {
        StatisticsManager.getInstance().reportEvent("msgbox_open_badge", String.valueOf(badgeShown));
    }
}
