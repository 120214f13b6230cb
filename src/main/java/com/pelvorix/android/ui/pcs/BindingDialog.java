/*
 * A prompt shown over a parent PcsDialog that lets the user cancel, continue or start a binding
 * login. The constructor inflates the layout and wires the buttons, and showBound or showUnbound
 * then sets the tip text, the bind button and whether results go to the inherited callback. Every
 * cancel path (the layout's cancel button, the dialog's own cancel button and back) goes through
 * cancelAll, which cancels the parent and may report failure. The bind button closes both dialogs
 * and then either reports the existing token or starts a PcsAuthFlow. Call showBound or
 * showUnbound before show, because hasCallback only changes there.
 */
package com.pelvorix.android.ui.pcs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;

public class BindingDialog extends PcsDialog {

    private View view;
    private Button cancelButton;
    private Button confirmButton;
    private Button bindButton;
    private AppSettings settings;
    /**
     * False until showBound runs, so a dialog that was never put in bound mode reports nothing to
     * the callback.
     */
    private boolean hasCallback = false;
    private PcsDialog parentDialog;
    private Context context;

    public BindingDialog(Context context, PcsDialog parentDialog) {
        super(context);
        this.parentDialog = parentDialog;
        this.context = context;
        this.settings = AppSettings.getInstance();
        initViews();
    }

    private void initViews() {
        view = InflaterProvider.from(context).inflate(R.layout.pcs_prompt, null);
        setContentView(view);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        // The layout's cancel button and the dialog-level cancel button both use cancelAll, so
        // either one also cancels the parent.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelAll();
            }
        });

        confirmButton = (Button) view.findViewById(R.id.confirm_button);
        // Continue closes only this prompt: the parent stays open and no result is reported.
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setTitle(R.string.prompt);
        setCancelButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelAll();
            }
        });

        setConfirmButton(getString(R.string.contiue), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        bindButton = (Button) view.findViewById(R.id.bind_button);
        bindButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both dialogs close before the result is known, so any follow-up UI starts with
                // neither of them on screen.
                parentDialog.dismiss();
                dismiss();
                // An existing session is reused with the key "pcs_temp_mode" and PcsManager's
                // current token, and no auth flow is started; it is reported only in bound mode.
                if (PcsManager.getInstance().isLoggedIn()) {
                    if (hasCallback && callback != null) {
                        callback.onResult(true, "pcs_temp_mode", PcsManager.getInstance().getToken());
                    }
                } else {
                    PcsAuthFlow flow = null;
                    // When the parent's input is disabled, the flow runs with silent false and
                    // updateTime true, so a successful login also records the login time.
                    if (!parentDialog.isInputEnabled()) {
                        flow = new PcsAuthFlow(context, false, true);
                    } else {
                        flow = new PcsAuthFlow(context);
                    }
                    // The callback goes to the flow whatever hasCallback is, so the flow may
                    // report even from unbound mode.
                    flow.setCallback(callback);
                    flow.show();
                }
            }
        });
    }

    /**
     * Unbound mode hides the bind button and stops reporting, so cancelling here only closes the
     * dialogs.
     */
    public void showUnbound() {
        hasCallback = false;
        setTitle(R.string.tip_reg_bind);
        TextView tipTextView = (TextView) view.findViewById(R.id.tip_txt);
        tipTextView.setText(R.string.unbind_tip);
        bindButton.setVisibility(View.GONE);
    }

    public void showBound() {
        hasCallback = true;
        // The create-cloud tip and a visible bind button appear only when there is no account, no
        // login and no stored account at index 0.
        if (!settings.hasPcsAccount() && !settings.hasPcsLogin() && settings.getPcsAccount(0) == null) {
            TextView tipTextView = (TextView) view.findViewById(R.id.tip_txt);
            tipTextView.setText(R.string.tip_create_cloud);
            bindButton.setVisibility(View.VISIBLE);
        } else {
            TextView tipTextView = (TextView) view.findViewById(R.id.tip_txt);
            tipTextView.setText(R.string.rebind_tip);
            // The button is hidden when the parent cannot be cancelled or a token already exists;
            // otherwise it keeps its current visibility.
            if (!parentDialog.isCancelable() || PcsManager.getInstance().getToken() != null) {
                bindButton.setVisibility(View.GONE);
            }
            if (!settings.hasPcsAccount() && !settings.hasPcsLogin()) {
                bindButton.setText(R.string.login_relogin);
            } else {
                bindButton.setText(R.string.login_pcs_new);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // cancelAll runs before the default back handling, so the parent is cancelled even though
        // back only targets this dialog.
        cancelAll();
        super.onBackPressed();
    }

    /**
     * Order: the parent is cancelled, this prompt is dismissed, and then failure is reported with
     * null key and token.
     */
    private void cancelAll() {
        parentDialog.cancel();
        dismiss();
        if (hasCallback && callback != null) {
            callback.onResult(false, null, null);
        }
    }

}
