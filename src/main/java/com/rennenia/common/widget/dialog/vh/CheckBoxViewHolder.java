package com.rennenia.common.widget.dialog.vh;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelvorix.android.pop.R;
import com.rennenia.common.widget.dialog.ItemAdapter;

/**
 * A multiple-choice row, checked by its own data's selected flag; a click flips that flag.
 */
public class CheckBoxViewHolder extends AbstractDialogViewHolder {
    public CheckBoxViewHolder(ViewGroup parent) {
        super(inflate(parent, R.layout.je_dialog_item_checkbox));
    }

    @Override
    public void onBindData(final ItemAdapter.ItemData data, boolean selected) {
        CheckBox box = (CheckBox) itemView;
        box.setText(labelOf(data));
        box.setOnCheckedChangeListener(null);
        box.setChecked(data != null && data.selected);
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (data != null) {
                    data.selected = checked;
                }
            }
        });
    }
}
