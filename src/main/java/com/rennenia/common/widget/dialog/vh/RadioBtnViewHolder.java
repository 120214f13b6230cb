package com.rennenia.common.widget.dialog.vh;

import android.view.ViewGroup;
import android.widget.RadioButton;

import com.pelvorix.android.pop.R;
import com.rennenia.common.widget.dialog.ItemAdapter;

/**
 * A single-choice row, checked when it is the dialog's selected row.
 */
public class RadioBtnViewHolder extends AbstractDialogViewHolder {
    public RadioBtnViewHolder(ViewGroup parent) {
        super(inflate(parent, R.layout.je_dialog_item_radio));
    }

    @Override
    public void onBindData(ItemAdapter.ItemData data, boolean selected) {
        RadioButton button = (RadioButton) itemView;
        button.setText(labelOf(data));
        button.setChecked(selected);
    }
}
