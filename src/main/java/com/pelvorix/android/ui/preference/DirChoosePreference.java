/*
 * Lets the user pick a directory in a DirChooseDialog and stores the chosen path as this
 * preference's text. showDialog opens the chooser at the current text, with a filter that hides
 * dot-named entries unless hidden files are enabled by the feature flag, the XML attribute or the
 * app setting. The positive button copies the chooser's path into selectedPath. onDialogClosed
 * saves that path if the change listener allows it, then clears it.
 */
package com.pelvorix.android.ui.preference;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import com.pelvorix.android.pop.FeatureFlags;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.widget.DirChooseDialog;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.Filter;

public class DirChoosePreference extends EditTextPreference {
   private Context context;
   /**
    * Only the positive button sets this, so it stays null after a cancel and nothing is saved.
    */
   String selectedPath;
   private boolean showHiddenFiles = false;

   public DirChoosePreference(Context context) {
      super(context);
      this.selectedPath = null;
      this.context = context;
   }

   public DirChoosePreference(Context context, AttributeSet attrs) {
      this(context, attrs, 16842898);
   }

   public DirChoosePreference(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.selectedPath = null;
      this.context = context;
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.DirChoosePreference);
      // Reads the first attribute of the DirChoosePreference styleable as a boolean, defaulting to
      // false.
      this.showHiddenFiles = array.getBoolean(0, false);
      array.recycle();
   }

   protected void onDialogClosed(boolean positiveResult) {
      // positiveResult is not checked here; a non-null path alone marks a confirmed choice.
      if(this.selectedPath != null && this.callChangeListener(this.selectedPath)) {
         this.setText(this.selectedPath);
      }
      // Clearing the path stops a later cancel from saving the path picked earlier.
      this.selectedPath = null;

   }

   protected void showDialog(Bundle state) {
      boolean showHidden;
      if(FeatureFlags.showHiddenFiles) {
         showHidden = true;
      } else {
         showHidden = false;
      }

      if(!showHidden) {
         showHidden = this.showHiddenFiles;
      }

      // Dot entries are shown if any of the three sources is true.
      final boolean acceptDotFiles = showHidden || AppSettings.getInstance().isShowHiddenFiles();
      // Hides entries whose names start with a dot unless hidden files are enabled
      Filter filter = new Filter() {
         @Override
         public boolean accept(FsEntry file) {
            // Example: ".config" is rejected when acceptDotFiles is false, while "music" is always
            // accepted, and so is any name when acceptDotFiles is true.
            return file.getName().startsWith(".") && !acceptDotFiles?false:true;
         }
      };
      // The context must be an Activity or this cast throws ClassCastException; the chooser opens
      // at the stored path.
      final DirChooseDialog chooser = new DirChooseDialog((Activity)this.context, this.getText(), filter);
      chooser.setNegativeButton(this.context.getString(R.string.cancel), null);
      chooser.setDialogTitle(this.getTitle());
      chooser.setPositiveButton(this.context.getString(R.string.ok), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            DirChoosePreference.this.selectedPath = chooser.getCurrentPath();
            dialog.dismiss();
         }
      });
      // This preference receives the dismissal, which leads to onDialogClosed after either button.
      chooser.setDismissListener(this);
      chooser.showDialog();
   }
}
