/*
 * Supplies rows for a single-choice list: each row shows a label, an optional icon and an optional
 * radio button that is checked only at the preset index. The row count comes from the labels array
 * alone, so an icons array, when given, needs at least as many entries as labels. getView reuses a
 * recycled row or inflates a new one, then rewrites the icon, the text and the check state, so
 * reused rows keep none of these from an earlier position.
 */
package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvorix.android.pop.R;

/**
 * a list adapter. contains two kind of content.
 * 1. only text
 * 2. icon + text
 */
public class ChoiceListAdapter extends BaseAdapter {
    private Context context;
    private Drawable[] icons;
    private CharSequence[] labels;
    private int checkedIndex;
    private boolean showRadio;

    public ChoiceListAdapter(Context context, Drawable[] icons, CharSequence[] labels, int checkedIndex, boolean showRadio) {
        this.context = context;
        this.icons = icons;
        this.labels = labels;
        this.checkedIndex = checkedIndex;
        this.showRadio = showRadio;
    }

    @Override
    public int getCount() {
        // Null labels give an empty list instead of an exception.
        if (labels == null) {
            return 0;
        }
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        // Rows have no item objects or ids, so a click handler has only the position to go by.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.radio_choice_adapter_item, null);
        }

        ImageView icon = (ImageView) convertView.findViewById(R.id.item_icon);
        // A null icons array hides the icon slot on every row, which gives the text-only form.
        // Otherwise icons[position] is shown, and a shorter array throws here.
        if (icons == null) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
            icon.setImageDrawable(icons[position]);
        }
        TextView text = (TextView) convertView.findViewById(R.id.text);
        text.setText(labels[position]);
        RadioButton radio = (RadioButton) convertView.findViewById(R.id.radio);
        // showRadio is fixed for the adapter's life, so a hidden radio button never needs showing
        // again on a reused row.
        if (!showRadio) {
            radio.setVisibility(View.GONE);
        }
        // The check is set on every bind because recycled rows would otherwise keep their old
        // state. A checkedIndex of -1 or one past the end leaves every row unchecked.
        radio.setChecked(checkedIndex == position);
        return convertView;
    }

}
