package com.rennenia.common.widget.dialog.vh;

import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.rennenia.common.widget.dialog.ItemAdapter;

/**
 * A plain text row; the selected row is shown activated.
 */
public class TextViewHolder extends AbstractDialogViewHolder {
    public TextViewHolder(ViewGroup parent) {
        super(inflate(parent, R.layout.je_dialog_item_text));
    }

    @Override
    public void onBindData(ItemAdapter.ItemData data, boolean selected) {
        ((TextView) itemView).setText(labelOf(data));
        itemView.setActivated(selected);
    }
}
