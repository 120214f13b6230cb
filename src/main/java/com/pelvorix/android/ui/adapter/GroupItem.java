/*
 * Pairs an int title and an int icon that describe one group row.
 */
package com.pelvorix.android.ui.adapter;

public class GroupItem
{
    public GroupItem(int title, int icon)
    {
        this.title = title;
        this.icon = icon;
    }

    public int title;
    public int icon;
}
