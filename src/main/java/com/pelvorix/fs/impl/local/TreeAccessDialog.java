/*
 * Shows a non-cancelable dialog explaining that a folder needs tree access. On OK it launches the
 * system ACTION_OPEN_DOCUMENT_TREE picker and hands the chosen URI, or null, to the caller's
 * PickerCallback. Only a ResultHostActivity or ResultForwardingActivity context can receive the
 * picker result; for any other context onCancel is called at once and nothing is shown. TreePicker
 * registers itself as a result listener on the host before starting the picker. It unregisters
 * when a result with its request code arrives or when the launch throws.
 */
package com.pelvorix.fs.impl.local;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.ActivityResultSource;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.facebook.ads.R;
import com.rennenia.editor.v2.ui.ResultForwardingActivity;

import app.filetask.ActivityResultDispatcher;
import app.filetask.ResultHostActivity;

public class TreeAccessDialog {

    private final Context context;
    private String folderPath;
    private String folderName;

    public interface PickedUriListener {
        void onUriPicked(Uri uri);
    }

    public interface PickerCallback {
        void onPicked(Uri uri);

        void onCancel();
    }

    /**
     * Null name or path become empty strings before they are formatted into the dialog message.
     */
    TreeAccessDialog(Context context, String folderName, String folderPath) {
        this.context = context;
        this.folderName = (folderName == null) ? "" : folderName;
        this.folderPath = (folderPath == null) ? "" : folderPath;
    }

    public static TreeAccessDialog create(Context context, String folderName, String folderPath) {
        return new TreeAccessDialog(context, folderName, folderPath);
    }

    @SuppressLint("StringFormatInvalid")
    public void show(final PickerCallback callback) {
        if (!(context instanceof ResultHostActivity)
                && !(context instanceof ResultForwardingActivity)) {
            callback.onCancel();
            return;
        }

        BaseDialog.Builder builder = new BaseDialog.Builder(context);
        builder.setTitle(R.string.dialog_tree_access_title);
        View permissionView = InflaterProvider.from(context).inflate(R.layout.dialog_message_detail_layout, null);
        ((TextView) permissionView.findViewById(R.id.detail_message)).setText(context.getString(R.string.saf_tree_permission_text, folderName, folderPath));
        ((ImageView) permissionView.findViewById(R.id.image)).setImageResource(R.drawable.dialog_hint_background_v1);
        builder.setView(permissionView);

        DialogInterface.OnClickListener onOkClicked = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                try {
                    PickedUriListener pickCallback = new PickedUriListener() {
                        @Override
                        public void onUriPicked(Uri uri) {
                            callback.onPicked(uri);
                        }
                    };

                    // The TreePicker constructor is chosen to match the host type. A launch
                    // failure reports onCancel, and the finally dismisses the dialog on both
                    // paths.
                    if (context instanceof ResultHostActivity)
                        (new TreePicker((ResultHostActivity) context, pickCallback)).launch();
                    else
                        (new TreePicker((ResultForwardingActivity) context, pickCallback)).launch();
                } catch (Exception ignored) {
                    callback.onCancel();
                } finally {
                    dialog.dismiss();
                }
            }
        };

        builder.setPositiveButton(context.getString(R.string.action_ok), onOkClicked);

        DialogInterface.OnClickListener onCancelClicked = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onCancel();
                dialog.dismiss();
            }
        };

        builder.setNegativeButton(context.getString(R.string.action_cancel), onCancelClicked);
        // Because back or an outside tap cannot close the dialog, one of its buttons always runs,
        // and each button reports to the callback.
        builder.setCancelable(false);

        builder.show();
    }

    /**
     * Exactly one of activity and editorActivity is set, by whichever constructor is used. That
     * field decides which host the listener is added to and removed from.
     */
    private static class TreePicker implements ActivityResultSource.OnResultListener, ActivityResultDispatcher.OnResultListener {
        private ResultHostActivity activity;
        private ResultForwardingActivity editorActivity;
        private final PickedUriListener callback;

        private TreePicker(ResultForwardingActivity activity, PickedUriListener callback) {
            this.editorActivity = activity;
            this.callback = callback;
        }

        private TreePicker(ResultHostActivity activity, PickedUriListener callback) {
            this.activity = activity;
            this.callback = callback;
        }

        public void launch() {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.putExtra("android.content.extra.SHOW_ADVANCED", true);

            // Registering before starting the picker means the result cannot arrive before the
            // listener exists. If the start throws, the listener is removed and the exception is
            // rethrown, so the dialog's catch reports onCancel.
            if (activity != null) {
                activity.addResultListener(this);
                try {
                    activity.startActivityForResult(intent, 4127);
                } catch (RuntimeException e) {
                    activity.removeResultListener(this);
                    throw e;
                }
            } else {
                editorActivity.addResultListener(this);
                try {
                    editorActivity.startActivityForResult(intent, 4127);
                } catch (RuntimeException e) {
                    editorActivity.removeResultListener(this);
                    throw e;
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            // Results with other request codes are ignored and the listener stays registered. A
            // cancelled pick calls onUriPicked with null rather than onCancel, and the listener
            // then removes itself from the host it was added to.
            if (requestCode == 4127) {
                if (resultCode == Activity.RESULT_OK)
                    callback.onUriPicked(intent.getData());
                else
                    callback.onUriPicked(null);

                if (activity == null)
                    editorActivity.removeResultListener(this);
                else
                    activity.removeResultListener(this);
            }
        }
    }
}
