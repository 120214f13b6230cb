/*
 * Renames a set of files in one batch, either as a prefix plus a running number, or as added text
 * in front of each base name. show builds a dialog around RenameOptionsView, whose two radio
 * buttons switch which text fields are enabled. On OK, performRename works out each new name and
 * stores it on the entry as an extra. It then runs a RenameOperation over the same list under a
 * progress dialog. Listeners on the operation show an error prompt for one status result and
 * report the outcome to analytics when it finishes.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.pop.utils.FileOperationUtils;
import com.pelvorix.android.statistics.Analytics;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.view.InflatedView;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.impl.local.LocalFileSystemHelper;

import app.filetask.BrowserHost;
import app.filetask.CompletionListener;
import app.filetask.OperationListener;
import app.filetask.RenameOperation;
import app.filetask.Task;

import java.text.DecimalFormat;
import java.util.List;

public class BatchRenameDialog {

    private Activity activity;

    private List<FsEntry> files;

    private RenameOptionsView options = null;

    private String currentPath;

    /**
     * Only the host's activity is kept; the list and path are stored as given and used later by
     * performRename.
     */
    public BatchRenameDialog(BrowserHost activityHost,
                             List<FsEntry> files, String currentPath) {

        this.activity = activityHost.getActivity();
        this.files = files;
        this.currentPath = currentPath;
    }

    public void show() {
        // A fresh options view is inflated on each show, and performRename reads its fields when
        // OK is pressed.
        options = new RenameOptionsView(activity);
        BaseDialog.Builder builder = new BaseDialog.Builder(activity).setTitle(R.string.batch_rename_header);
        builder.setContentView(options.getRootView());

        builder.setPositiveButton(R.string.ok_action, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                performRename(dialog);
            }
        });
        builder.setNegativeButton(R.string.cancel_action,  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.applyDefaultStyle();

        builder.show();

    }


    /**
     * Options form for the batch rename; number mode enables prefix and start-number fields, text
     * mode enables the new-text field, and the extension field is used in both modes.
     */
    class RenameOptionsView extends InflatedView {

        /**
         * Field initializers run after the InflatedView constructor and before the body below, so
         * these lookups happen once super has run.
         */
        RadioButton numberRadio = (RadioButton) findView(R.id.RadioNumber);
        RadioButton textRadio = (RadioButton) findView(R.id.RadioName);

        EditText prefixEdit = (EditText) findView(R.id.EditTextPrefix);
        EditText startNumberEdit = (EditText) findView(R.id.EditTextNumber);

        EditText textEdit = (EditText) findView(R.id.EditTextNew);

        EditText extensionEdit = (EditText) findView(R.id.EditTextExtension);

        public RenameOptionsView(Activity contextActivity) {
            super(contextActivity);
            // Tapping anywhere in either option row checks that row's radio button.
            findView(R.id.RelativeLayoutNumber).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    numberRadio.setChecked(true);
                }
            });

            findView(R.id.RelativeLayoutName).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    textRadio.setChecked(true);
                }
            });

            // Also keeps the two radios exclusive: each listener sets the other button, and a
            // CompoundButton fires only on a real change, so the back-and-forth stops after one
            // round.
            numberRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        textRadio.setChecked(false);
                        startNumberEdit.setEnabled(true);
                        startNumberEdit.setBackgroundDrawable(
                                ThemeManager.getInstance().getDrawable(R.drawable.dialog_edittext_background_normal_holo_light));
                        // Padding is set after the background because a new background drawable
                        // can reset the view's padding.
                        startNumberEdit.setPadding(6, 0, 0 ,0);
                        startNumberEdit.setHintTextColor(ThemeManager.getInstance().getColor(R.color.dialog_dark_gray_hint));
                        ((TextView) findView(R.id.TextViewNumber)).setTextColor(
                                ThemeManager.getInstance().getColor(R.color.dialog_dark_gray_text));
                        // Switching to number mode clears the text field so stale text is never
                        // used.
                        textEdit.setText(null);
                        textEdit.setEnabled(false);
                        textEdit.setBackgroundDrawable(
                                ThemeManager.getInstance().getDrawable(R.drawable.dialog_edittext_background_disable_holo_light));
                        textEdit.setPadding(6, 0, 0 ,0);
                        textEdit.setHintTextColor(ThemeManager.getInstance().getColor(R.color.dialog_gray_hint));
                        prefixEdit.setEnabled(true);
                        prefixEdit.requestFocus();
                        prefixEdit.setBackgroundDrawable(
                                ThemeManager.getInstance().getDrawable(R.drawable.dialog_edittext_background_normal_holo_light));
                        prefixEdit.setPadding(6, 0, 0 ,0);
                        prefixEdit.setHintTextColor(ThemeManager.getInstance().getColor(R.color.dialog_dark_gray_hint));
                        ((TextView) findView(R.id.TextViewName)).setTextColor(
                                ThemeManager.getInstance().getColor(R.color.dialog_dark_gray_text));
                        ((TextView) findView(R.id.TextViewPrefix)).setTextColor(
                                ThemeManager.getInstance().getColor(R.color.dialog_dark_gray_text));
                        ((TextView) findView(R.id.TextViewNew)).setTextColor(
                                ThemeManager.getInstance().getColor(R.color.dialog_gray_text));
                        ((TextView) findView(R.id.TextView37)).setTextColor(
                                ThemeManager.getInstance().getColor(R.color.dialog_gray_text));
                    } else {
                        // Unchecking number mode forces text mode, so exactly one mode stays
                        // selected.
                        textRadio.setChecked(true);
                        // Start number and prefix are cleared on the way out so number mode starts
                        // empty next time.
                        startNumberEdit.setText(null);
                        startNumberEdit.setEnabled(false);
                        startNumberEdit.setBackgroundDrawable(
                                ThemeManager.getInstance().getDrawable(R.drawable.dialog_edittext_background_disable_holo_light));
                        startNumberEdit.setHintTextColor(ThemeManager.getInstance().getColor(R.color.dialog_gray_hint));
                        startNumberEdit.setPadding(6, 0, 0 ,0);
                        ((TextView) findView(R.id.TextViewNumber)).setTextColor(
                                ThemeManager.getInstance().getColor(R.color.dialog_gray_text));
                        prefixEdit.setText(null);
                        prefixEdit.setEnabled(false);
                        prefixEdit.setBackgroundDrawable(
                                ThemeManager.getInstance().getDrawable(R.drawable.dialog_edittext_background_disable_holo_light));
                        prefixEdit.setHintTextColor(ThemeManager.getInstance().getColor(R.color.dialog_gray_hint));
                        prefixEdit.setPadding(6, 0, 0 ,0);
                        textEdit.setEnabled(true);
                        textEdit.requestFocus();
                        textEdit.setBackgroundDrawable(
                                ThemeManager.getInstance().getDrawable(R.drawable.dialog_edittext_background_normal_holo_light));
                        textEdit.setPadding(6, 0, 0 ,0);
                        textEdit.setHintTextColor(ThemeManager.getInstance().getColor(R.color.dialog_dark_gray_hint));
                        ((TextView) findView(R.id.TextViewName)).setTextColor(
                                ThemeManager.getInstance().getColor(R.color.dialog_gray_text));
                        ((TextView) findView(R.id.TextViewPrefix)).setTextColor(
                                ThemeManager.getInstance().getColor(R.color.dialog_gray_text));
                        ((TextView) findView(R.id.TextViewNew)).setTextColor(
                                ThemeManager.getInstance().getColor(R.color.dialog_dark_gray_text));
                        ((TextView) findView(R.id.TextView37)).setTextColor(
                                ThemeManager.getInstance().getColor(R.color.dialog_dark_gray_text));
                    }
                }
            });

            // Mirror of the number listener: checking text unchecks number and the reverse, and
            // the number listener does the styling.
            textRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if (isChecked) {
                        numberRadio.setChecked(false);
                    } else {
                        numberRadio.setChecked(true);
                    }

                }
            });

            // set default options
            numberRadio.setChecked(true);
        }

        @Override
        protected int getLayoutResId() {
            return R.layout.batch_rename;
        }

    }

    /**
     * Sets a new name on each entry for the chosen mode, then starts the rename and closes the
     * options dialog.
     */
    private void performRename(DialogInterface dialog) {
        String extension =  options.extensionEdit.getText().toString();

        // An empty extension field keeps each file's own extension; anything typed replaces it.
        boolean hasExtension = extension != null && !"".equals(extension);

        // A missing leading dot is added, so "jpg" becomes ".jpg".
        if (hasExtension && !extension.startsWith(".")) {
            extension = "." + extension;
        }

        if (options.numberRadio.isChecked()) {
            String startNumberStr = options.startNumberEdit.getText().toString();

            int startNumberValue = 1;

            int width;

            // With no start number, numbering starts at 1 and is padded to the digit count of the
            // file total, e.g. 12 files give width 2 and numbers 01 to 12.
            if (startNumberStr == null || "".equals(startNumberStr)) {
                width = String.valueOf(files.size()).length();
            } else {
                // A number that fails to parse leaves the start at 1, but the width still comes
                // from the typed text's length.
                try {
                    startNumberValue = Integer.parseInt(startNumberStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The typed length sets the padding, so "007" gives width 3 and numbers 007, 008,
                // and so on.
                width = startNumberStr.length();
            }

            String prefix = options.prefixEdit.getText().toString();

            StringBuilder pattern = new StringBuilder();

            for (int i = 0; i < width; i++) {
                pattern.append("0");
            }

            // A pattern of zeros pads with leading zeros to the width; wider numbers print in
            // full.
            DecimalFormat format = new DecimalFormat(pattern.toString());

            boolean hasPrefix = prefix != null && !"".equals(prefix);


            for (int i  = 0; i < files.size(); i++) {
                FsEntry fsEntry = files.get(i);

                String name = FileUtils.getBaseName(fsEntry.getName());

                String ext;

                if (hasExtension) {
                    ext = extension;
                } else {
                    // Without a new extension, the kept ending is whatever follows the base name
                    // in the file's name.
                    ext = fsEntry.getName().substring(name.length());
                }

                if (ext == null) {
                    ext = "";
                }
                // Prefix or original base name, then the padded number, then the extension; prefix
                // "img", start empty, three .jpg files give img1.jpg, img2.jpg, img3.jpg.
                fsEntry.putExtra("item_rename_new_name", (new StringBuilder())
                                 .append(hasPrefix ? prefix : name)
                                 .append(format.format(startNumberValue + i))
                                 .append(ext)
                                 .toString());
            }

        } else if (options.textRadio.isChecked()) {
            // In text mode the typed text is put in front of each base name, so "new_" and
            // photo.jpg give new_photo.jpg; empty text leaves the base name as it is.
            String text = options.textEdit.getText().toString();
            boolean hasText = text != null && !"".equals(text);

            for (int i  = 0; i < files.size(); i++) {
                FsEntry fsEntry = files.get(i);

                String name = FileUtils.getBaseName(fsEntry.getName());

                String ext;

                if (hasExtension) {
                    ext = extension;
                } else {
                    ext = fsEntry.getName().substring(name.length());
                }

                if (ext == null) {
                    ext = "";
                }
                fsEntry.putExtra("item_rename_new_name", (new StringBuilder())
                         .append(hasText ? text : "").append(name).append(ext).toString());
            }
        }


        // The operation gets the same entries whose extras were just set.
        RenameOperation operation = new RenameOperation(activity, files, currentPath);

        OperationListener statusListener = new OperationListener() {

            @Override
            public void onStatusChanged(Task op, int oldStatus, int newStatus) {
                // Only status 5 with result status 17 triggers the error prompt, and it is posted
                // to the UI thread because the listener may be called off it.
                if (newStatus == 5 && op.getResult().status == 17) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            LocalFileSystemHelper.showErrorPrompt(activity);
                        }
                    });
                }
            }
        };

        operation.addCompletionListener(new CompletionListener() {

            @Override
            public void onFinished(Task task, boolean userCancel) {
                // The source tag comes from the explorer's path at finish time when the activity
                // is the explorer, and from the path given at construction otherwise.
                String path = activity instanceof FileExplorerActivity ?
                              ((FileExplorerActivity)activity).getCurrentPath() : currentPath;
                String cfrom = Analytics.getSourceTag(path);
                String fileDesc = FileOperationUtils.describeFiles(files);
                long fileSize = 0;
                // The reported size is the sum of getSize over all selected files.
                for (FsEntry file : files) {
                    fileSize += file.getSize();
                }
                // A task status of 4 is reported as success; the result status is sent along as
                // is.
                FileOperationUtils.reportOperation("rename", cfrom, fileDesc, task.getStatus() == 4, fileSize,
                                     task.getResult().status);
            }
        });
        operation.setDescription(activity.getString(R.string.batch_rename_header));

        operation.addStatusListener(statusListener);

        // The progress dialog is shown before restart so it follows the operation from its start.
        new OperationProgressDialog(activity, activity.getString(R.string.progress_renaming), operation).setIndeterminate(false).show();
        operation.restart();

        // The options dialog is closed after the rename has been started, not after it finishes.
        dialog.dismiss();
    }

}
