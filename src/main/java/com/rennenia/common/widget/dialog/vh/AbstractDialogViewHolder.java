package com.rennenia.common.widget.dialog.vh;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rennenia.common.widget.dialog.ItemAdapter;

/**
 * A row of a CustomDialog's list. ItemAdapter creates subclasses through their public
 * constructor taking the parent ViewGroup.
 */
public abstract class AbstractDialogViewHolder extends RecyclerView.ViewHolder {
    public AbstractDialogViewHolder(View itemView) {
        super(itemView);
    }

    protected static View inflate(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    /**
     * The label of a row: its text, else its value's string.
     */
    protected static CharSequence labelOf(ItemAdapter.ItemData data) {
        if (data == null) {
            return "";
        }
        return data.text != null ? data.text : String.valueOf(data.value);
    }

    /**
     * selected is true for the row at the dialog's selected index.
     */
    public abstract void onBindData(ItemAdapter.ItemData data, boolean selected);
}
