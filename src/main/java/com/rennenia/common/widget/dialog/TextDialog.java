/*
 * Provides a builder that fills the dialog with one plain text row per given string, all using one
 * registered TextViewHolder type.
 */
package com.rennenia.common.widget.dialog;

import android.content.Context;

import com.rennenia.common.widget.dialog.vh.TextViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TextDialog extends CustomDialog {
    public TextDialog(TextDialogBuilder builder) {
        super(builder);
    }

    public static class TextDialogBuilder extends CustomDialogBuilder {
        public TextDialogBuilder(Context context) {
            super(context);
        }

        /**
         * A null array leaves the builder unchanged; on a fresh builder the text type gets id 0,
         * so setItems adds no defaults.
         */
        public TextDialogBuilder setTextItems(CharSequence[] items) {
            if (items == null) return this;

            int viewType = addViewHolderType(TextViewHolder.class);

            List<ItemAdapter.ItemData> list = new ArrayList<ItemAdapter.ItemData>();
            for (int i = 0; i < items.length; i++) {
                ItemAdapter.ItemData data = new ItemAdapter.ItemData(viewType);
                data.text = items[i];
                list.add(data);
            }

            setItems(list);

            return this;
        }
    }
}
