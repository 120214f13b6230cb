/*
 * Supplies a fixed grid of six theme icons and marks the one matching the saved theme with a
 * selected background. updateSelection() maps the stored theme id to a position through
 * ThemeDialog.themes, and getView() compares each position with that index.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.theme.ThemeManager;
import android.util.Pair;

import app.filetask.DensityUtil;

class ThemePickerAdapter extends BaseAdapter {
    private Context context;
    private ThemeManager theme;
    /**
     * The icons array is sized from this count and the constructor fills exactly six slots, so the
     * two must change together.
     */
    private int itemCount = 6;
    private Drawable[] icons;
    private int selectedIndex;

    public ThemePickerAdapter(Context context) {
        this.context = context;
        this.theme = ThemeManager.getInstance();
        this.icons = new Drawable[getCount()];
        this.icons[0] = this.theme.getDrawable(R.drawable.icon_theme_light);
        this.icons[1] = this.theme.getDrawable(R.drawable.icon_theme_rich_white);
        this.icons[2] = this.theme.getDrawable(R.drawable.icon_theme_light_blue);
        this.icons[3] = this.theme.getDrawable(R.drawable.icon_theme_light_gray);
        this.icons[4] = this.theme.getDrawable(R.drawable.icon_theme_system);
        this.icons[5] = this.theme.getDrawable(R.drawable.icon_theme_gingerbread);
        updateSelection();
    }

    /**
     * Each pair holds a position first and a theme id second, and the first pair whose id equals
     * the saved theme sets the index. If none matches, the previous index stays, which is 0 on
     * first use.
     */
    public void updateSelection() {
        int currentTheme = AppSettings.getInstance().getTheme();
        for (Pair pair : ThemeDialog.themes) {
            if (((Integer) pair.second).intValue() == currentTheme) {
                this.selectedIndex = (Integer) pair.first;
                return;
            }
        }
    }

    public int getCount() {
        return this.itemCount;
    }

    /**
     * Positions alone identify items.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0L;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = InflaterProvider.from(this.context).inflate((int) R.layout.theme_picker_item, (ViewGroup) null);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        imageView.setImageDrawable(this.icons[i]);
        // Adds 6 dp above and below, converted to pixels for the current density.
        imageView.setPadding(0, DensityUtil.dipToPx(this.context, 6.0f), 0, DensityUtil.dipToPx(this.context, 6.0f));
        ((TextView) view.findViewById(R.id.text)).setVisibility(View.GONE);
        // Every branch sets a background, so a recycled view never keeps the highlight from its
        // earlier row.
        if (i == this.selectedIndex) {
            view.setBackgroundResource(R.drawable.list_item_selected_bg);
            return view;
        }
        view.setBackgroundResource(R.drawable.list_item_bg);
        return view;
    }
}
