/*
 * Provides a builder that fills the dialog with one radio-button row per given text or object, all
 * sharing one registered holder type, plus an initial selection.
 */
package com.rennenia.common.widget.dialog;

import android.content.Context;

import com.rennenia.common.widget.dialog.vh.RadioBtnViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RadioDialog extends CustomDialog {
    public RadioDialog(RadioDialogBuilder builder) {
        super(builder);
    }

    public static class RadioDialogBuilder extends CustomDialogBuilder {
        public RadioDialogBuilder(Context context) {
            super(context);
        }

        /**
         * Only delegates to the parent and keeps the parent return type.
         */
        @Override
        public CustomDialogBuilder setItemClickListener(CustomDialog.OnItemActionListener listener) {
            return super.setItemClickListener(listener);
        }

        /**
         * The String array from resources is accepted as CharSequence[] through array covariance.
         */
        public RadioDialogBuilder setItemsFromResource(int arrayRes, int selectedIndex) {
            CharSequence[] items = context.getResources().getStringArray(arrayRes);
            return setTextItems(items, selectedIndex);
        }

        /**
         * A null array changes nothing, not even the selection. RadioBtnViewHolder is registered
         * first, so on a fresh builder it gets type 0 and setItems adds no defaults; a second call
         * registers it again under the next id.
         */
        public RadioDialogBuilder setTextItems(CharSequence[] items, int selectedIndex) {
            if (items == null) return this;

            setSelectedIndex(selectedIndex);
            int viewType = addViewHolderType(RadioBtnViewHolder.class);

            List<ItemAdapter.ItemData> list = new ArrayList<ItemAdapter.ItemData>();
            for (int i = 0; i < items.length; i++) {
                ItemAdapter.ItemData data = new ItemAdapter.ItemData(viewType);
                data.text = items[i];
                list.add(data);
            }

            setItems(list);

            return this;
        }

        /**
         * Like setTextItems, but each element goes into value and text stays null.
         */
        public RadioDialogBuilder setObjectItems(Object[] items, int selectedIndex) {
            if (items == null) return this;

            setSelectedIndex(selectedIndex);
            int viewType = addViewHolderType(RadioBtnViewHolder.class);

            List<ItemAdapter.ItemData> list = new ArrayList<ItemAdapter.ItemData>();
            for (int i = 0; i < items.length; i++) {
                ItemAdapter.ItemData data = new ItemAdapter.ItemData(viewType);
                data.value = items[i];
                list.add(data);
            }

            setItems(list);

            return this;
        }
    }
}
