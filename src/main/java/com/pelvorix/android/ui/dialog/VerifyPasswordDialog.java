/*
 * Asks for the app password in a dialog shared through one static instance and compares the input
 * with AppSettings.getPassword. On a match it marks the application as verified, reports true to
 * the result listener and dismisses. On a mismatch it shows a toast, clears the field, reports
 * false and stays open. getInstance reuses the instance while it is showing and otherwise builds a
 * new one, so listeners added to a dialog that is not showing are lost with it.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.view.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class VerifyPasswordDialog {

    public interface PasswordResultListener {
        public void onPasswordResult(boolean isOK);
    }

    public enum DialogType {
        START, NETWORK, HIDELIST,
    }

    /**
     * Cleared by reset; the next getInstance then builds a fresh dialog.
     */
    private static VerifyPasswordDialog instance = null;

    private Context context = null;
    private BaseDialog dialog;
    private List<DialogInterface.OnDismissListener> dismissListeners = new ArrayList<DialogInterface.OnDismissListener>();
    private PasswordResultListener resultListener;

    private VerifyPasswordDialog(Context ctx, DialogType type) {
        context = ctx;
        createDialog();
        updateTitle(type);
    }

    public static VerifyPasswordDialog getInstance(Context ctx, DialogType type) {

        // While showing, only a START request changes the title. Example: a showing NETWORK dialog
        // asked for START switches to the start title, while a showing START dialog asked for
        // NETWORK keeps its title.
        if (instance != null && instance.dialog.isShowing()) {
            if (type == DialogType.START) {
                instance.updateTitle(type);
            }
        } else {
            // A dialog that is not showing is never reused; it is replaced along with its
            // listeners.
            instance = new VerifyPasswordDialog(ctx, type);
        }

        return instance;
    }

    public static void reset() {
        instance = null;
    }

    private void updateTitle(DialogType type) {
        // START and HIDELIST both get the start title; only NETWORK differs.
        if (type == DialogType.NETWORK) {
            dialog.setTitle(R.string.password_title_network);
        } else {
            dialog.setTitle(R.string.password_title_start);
        }
    }

    private void createDialog() {

        View view = InflaterProvider
                .from(context).inflate(
                        R.layout.password_input_layout, null);
        TextView msgview = (TextView) view
                .findViewById(R.id.textview);
        msgview.setVisibility(View.GONE);

        EditText passwordField = (EditText) view.findViewById(R.id.password_edit);
        view.findViewById(R.id.password_edit_key).setVisibility(View.GONE);
        view.findViewById(R.id.password_strength_meter).setVisibility(View.GONE);
        view.findViewById(R.id.password_strength_title).setVisibility(View.GONE);

        // This builder title is always replaced by updateTitle in the constructor.
        dialog = new BaseDialog.Builder(context)
                .setTitle(R.string.password_title_network)
                .setContentView(view)
                .setPositiveButton(R.string.ok,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {

                                final String password = passwordField.getText().toString();
                                String pwd = AppSettings.getInstance().getPassword();

                                // Empty input never matches, and neither does any input when the
                                // stored password is null.
                                if (password != null && password.length() != 0 && password.equals(pwd)) {
                                    FexApplication.getInstance().setPasswordVerified(true);
                                    if (resultListener != null) {
                                        resultListener.onPasswordResult(true);
                                    }
                                    // Dismissed only on success; after a wrong password the dialog
                                    // stays open for another try.
                                    dialog.dismiss();
                                } else {
                                    ToastHelper.showMessageIdIn(context, R.string.password_wrong, Toast.LENGTH_LONG);
                                    passwordField.setText("");
                                    if (resultListener != null) {
                                        resultListener.onPasswordResult(false);
                                    }
                                }
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                dialog.dismiss();
                            }
                        }).create();

        // Back dismisses the dialog, but false is returned, so the key still goes on to the
        // default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });

        // Keeps the soft keyboard up whenever the dialog window is shown.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // A touch outside does not cancel, so only OK, Cancel or Back closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
    }

    public void addOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListeners.add(listener);
        // Each call reinstalls one composite listener that walks the whole list, so every added
        // listener fires once per dismiss. An exception from one listener is printed and skips the
        // ones after it.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    for (DialogInterface.OnDismissListener listener : dismissListeners) {
                        listener.onDismiss(dialog);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setResultListener(PasswordResultListener listener) {
        resultListener = listener;
    }

    public void showDialog() {
        // Does nothing if the dialog is already showing, so repeated calls do not stack shows.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
