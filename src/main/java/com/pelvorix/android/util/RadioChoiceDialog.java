/*
 * Shows a single-choice dialog of the radio_options string array and reports the picked index, its
 * RadioOptions value and its display name to a listener. When includeNone is false the first entry
 * is hidden and dialog positions are shifted by one, so reported indexes always refer to the full
 * array. The dialog is built on the first show() and reused afterwards.
 */
package com.pelvorix.android.util;

import android.content.Context;
import android.content.DialogInterface;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.BaseDialog;

public class RadioChoiceDialog {
	
	public interface Listener {
		void onSelected(String item, String name, int index);
	}
	
	private Context context;
	private int initialIndex = 0;
	private int selectedIndex = 0;
	private Listener listener;
	
	public boolean includeNone = true;
	
	private BaseDialog dialog = null;
	
	public RadioChoiceDialog(Context context, int selection, Listener listener) {
		this.context = context;
		initialIndex = selection;
		selectedIndex = selection;
		this.listener = listener;
	}
	
	public RadioChoiceDialog(Context context, String tag, Listener listener) {
		this.context = context;
		initialIndex = indexOfName(tag);
		selectedIndex = initialIndex;
		this.listener = listener;
	}
	
	/**
	 * Matches case-insensitively against RadioOptions.values and falls back to 0 for an unknown or
	 * null name.
	 */
	public static int indexOfName(String name) {
		for (int i = 0; i < RadioOptions.values.length; i++) {
			if (RadioOptions.values[i].equalsIgnoreCase(name))
				return i;
		}
		return 0;
	}

    public static String getItemName(Context context, int index) {
        String[] names = context.getResources().getStringArray(R.array.radio_options);
        String res = "";
        if (names != null) {
            // The index must lie within the bounds of the array.
            res = names[index];
        }

        return res;
    }
	
	public void show() {
		if (dialog == null) {
			String[] options;
			if (!includeNone) {
				String[] names = context.getResources().getStringArray(R.array.radio_options);
				options = new String[names.length-1];
				for (int i = 1; i < names.length; i++) {
					options[i-1] = names[i];
				}
			} else  {
				options = context.getResources().getStringArray(R.array.radio_options);
			}
			// Settings such as includeNone take effect only before the first show(), since later
			// calls reuse this dialog.
			dialog = new BaseDialog.Builder(context).setTitle(R.string.sort_dialog).setSingleChoiceItems(options, includeNone?selectedIndex:selectedIndex-1,
					new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	// With includeNone false, clicking position 0 maps back to index 1 of the
		            	// full array.
		            	selectedIndex = includeNone?which : (which+1);
		            	System.out.println("Radio clicked - " + selectedIndex);
						if (listener != null)
		            		listener.onSelected(RadioOptions.values[selectedIndex], 
		            				getItemName(context, selectedIndex), selectedIndex);
		            	dialog.dismiss();
		            }
		        }).show();
		} else {
			dialog.show();
		}
	}
	
}
