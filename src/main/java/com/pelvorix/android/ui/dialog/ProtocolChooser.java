/*
 * Presents the four network protocols as a single-choice dialog and reports the picked type number
 * and label to a listener. Types 1 to 4 map by position to the http, file, https and samba labels
 * built from string resources. indexOfValue turns a type into its list position, which both the
 * preselection and labelFor use.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.pelvorix.android.pop.R;

class ProtocolChooser {
    public boolean enabled = true;
    public int[] protocolValues = null;
    public String[] protocolLabels = null;
    private int selectedValue = 0;
    private int selectedIndex = 0;
    private Context context;
    private OnProtocolSelectedListener listener;

    public ProtocolChooser(Context context, int initialValue, OnProtocolSelectedListener listener) {
        this.context = context;
        this.selectedValue = initialValue;
        this.listener = listener;
        protocolValues = new int[]{1, 2, 3, 4};
        protocolLabels = new String[]{"http(" + context.getString(R.string.network_domain) + ")",
                "file(" + context.getString(R.string.network_directory) + ")",
                "https(" + context.getString(R.string.network_domain) + ")",
                "samba(" + context.getString(R.string.network_windows_share) + ")"};
    }

    public interface OnProtocolSelectedListener {
        void onSelected(int type, String label);
    }

    /**
     * Unknown values map to position 0, so an unrecognized type shows and preselects the http
     * entry.
     */
    public int indexOfValue(int value) {
        for (int i = 0; i < protocolValues.length; i++) {
            if (value == protocolValues[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Each call builds a fresh dialog that preselects selectedValue. A pick stores the new value
     * so the next show opens on it, notifies the listener if one is set, and closes the list.
     */
    public void show() {
        new BaseDialog.Builder(context).setTitle(R.string.dialog_network_protocol)
                .setSingleChoiceItems(protocolLabels, indexOfValue(selectedValue), new OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndex = which;
                        selectedValue = protocolValues[selectedIndex];
                        if (listener != null) {
                            listener.onSelected(selectedValue, protocolLabels[selectedIndex]);
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    public String labelFor(int type) {
        return protocolLabels[indexOfValue(type)];
    }
}
