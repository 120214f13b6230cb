/*
 * Shows a single-choice list preference in the app's AppAlertDialog, where tapping an item both
 * selects and confirms it, because showDialog adds no buttons. setupListItems sets selectedIndex
 * from the stored value and fills the list. The item listener overwrites selectedIndex, reports a
 * positive click and dismisses the dialog. The dismissal leads to onDialogClosed, which maps
 * selectedIndex to an entry value and saves it if the change listener agrees.
 */
package com.pelvorix.android.ui.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

import com.pelvorix.android.ui.dialog.AppAlertDialog;

public class CustomListPreference extends ListPreference {
   private AppAlertDialog dialog;
   /**
    * Index into the entries and entry values, or -1 when the stored value matches none of them.
    */
   private int selectedIndex;

   public CustomListPreference(Context context) {
      super(context);
   }

   public CustomListPreference(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   private int findCurrentIndex() {
      return this.findIndexOfValue(this.getValue());
   }

   public CharSequence getEntryForValue(String value) {
      // Example: with three entry values and only two entries, a value at index 2 returns null
      // instead of throwing.
      int index = this.findIndexOfValue(value);
      if(index > -1) {
         CharSequence[] entries = this.getEntries();
         if(entries != null && index < entries.length) {
            return entries[index];
         }
      }
      return null;
   }

   protected void setupListItems(AppAlertDialog.Builder builder) {
      if(this.getEntries() != null && this.getEntries() != null) {
         // If the stored value is unknown, this is -1 and no item starts checked.
         this.selectedIndex = this.findCurrentIndex();
         builder.setSingleChoiceItems(this.getEntries(), this.selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               CustomListPreference.this.selectedIndex = which;
               // A tap is recorded as a positive result before the dialog is dismissed.
               CustomListPreference.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
               dialog.dismiss();
            }
         });
      } else {
         throw new IllegalStateException("ListPreference requires an entries array and an entryValues array.");
      }
   }

   /**
    * Returns false, so no keyboard is requested for the list dialog.
    */
   protected boolean needsInputMethod() {
      return false;
   }

   public Dialog getDialog() {
      return this.dialog;
   }

   protected void onDialogClosed(boolean positiveResult) {
      // The index check stops a -1 from being used as an array index.
      if(positiveResult && this.selectedIndex >= 0 && this.getEntryValues() != null) {
         String value = this.getEntryValues()[this.selectedIndex].toString();
         if(this.callChangeListener(value)) {
            this.setValue(value);
         }
      }

   }

   protected void showDialog(Bundle state) {
      AppAlertDialog.Builder builder = (new AppAlertDialog.Builder(this.getContext())).setTitle(this.getDialogTitle());
      View contentView = this.onCreateDialogView();
      if(contentView != null) {
         this.onBindDialogView(contentView);
         builder.setContentView(contentView);
      } else {
         builder.setMessage(this.getDialogMessage());
      }

      // The items are added after any content view or message, and this call throws if the
      // preference has no entries.
      this.setupListItems(builder);
      AppAlertDialog dialog = builder.create();
      this.dialog = dialog;
      if(state != null) {
         dialog.onRestoreInstanceState(state);
      }

      if(this.needsInputMethod()) {
         dialog.requestInputMethod();
      }

      // Every dismissal, whether from a tap or not, passes through this preference to
      // onDialogClosed.
      dialog.setOnDismissListener(this);
      dialog.show();
   }
}
