package com.pelvorix.android.ui.dlna;

import android.content.Context;

import app.filetask.BaseViewHolder;

/**
 * A card row of the home list (the devices to cast to); the home list hands it its data to show
 * again when that changes.
 */
public abstract class DlnaDeviceFragment extends BaseViewHolder {

    public DlnaDeviceFragment(Context context, int layoutId) {
        super(context, layoutId);
    }

    public void onDataChanged(Object data) {
        refresh(data);
    }

    public abstract void refresh(Object data);
}
