package com.pelvorix.android.pop.app.unlock.info;

/**
 * What an unlock card shows for a lock: its title, message and icon.
 */
public class InfoUnlockCard {
    public String title;
    public String msg;
    public int iconId;
}
