/*
 * Dialog that collects feedback text and an email field, shown over the lock screen. The OK button
 * stays disabled and grey until the content field holds non-whitespace text. Pressing OK hands the
 * text, package name and version to a call on a background thread and logs its result. It then at
 * once hides the keyboard, shows a success toast and dismisses, without waiting. Cancel only hides
 * the keyboard and dismisses.
 */
package app.filetask;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lemon.sweetcandy.R;

public class FeedbackDialog extends Dialog implements android.view.View.OnClickListener{

    private TextView cancelView, titleView, okView;
    private EditText contentEdit, emailEdit;
    private Context context;
    private final String logTag = "FeedBackDialog";
    private InputMethodManager inputMethodManager;

    public FeedbackDialog(Context context) {
        super(context, R.style.LockScreenDialogStyle);
        setContentView(R.layout.lock_screen_feed_back_dialog);
        // Resources, the toast and the background work use the application context rather than the
        // dialog's context.
        this.context = context.getApplicationContext();
        setCanceledOnTouchOutside(true);

        // Stretches the dialog to the full screen width and lets it appear above the lock screen.
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.app_lock_feed_back_title);
        contentEdit = (EditText) findViewById(R.id.app_lock_feed_back_content);
        emailEdit = (EditText) findViewById(R.id.app_lock_feed_back_email);
        cancelView = (TextView) findViewById(R.id.app_lock_feed_back_cancle);
        okView = (TextView) findViewById(R.id.app_lock_feed_back_ok);
        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);
        // Disabled at start because the content field is empty; the text watcher below toggles it.
        okView.setEnabled(false);
        titleView.setText(R.string.lock_screen_menu_feed_back);

        // Prefills the email field when a default address is found, and shows the hint only while
        // the field is unfocused, clearing it on focus.
        final String hint = context.getResources().getString(R.string.lock_screen_feed_back_email);
        String email = AdHelper.getDefaultEmail(getContext());
        if (email != null) {
            emailEdit.setText(email);
        }
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                if(!hasFocus) {
                    editText.setHint(hint);
                } else {
                    editText.setHint("");
                }
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so whitespace-only input such as three spaces keeps the button
                // disabled, grey and in the button-text colour.
                String content = s.toString().trim();
                if (content.length() > 0) {
                    okView.setEnabled(true);
                    okView.setBackgroundResource(R.drawable.lockscreen_dialog_btn_selecter);
                    okView.setTextColor(context.getResources().getColor(R.color.lock_screen_dialog_title_color));
                } else {
                    okView.setEnabled(false);
                    okView.setBackgroundResource(R.drawable.lockscreen_dialog_grey_btn);
                    okView.setTextColor(context.getResources().getColor(R.color.lock_screen_dialog_btn_text_color));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == cancelView) {
            inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            dismiss();
        } else if (v == okView) {
            final String content = contentEdit.getText().toString();
            final String email = emailEdit.getText().toString();
            // Checks the untrimmed text; whitespace-only input never gets here because the watcher
            // keeps the button disabled.
            if (TextUtils.isEmpty(content)) {
                return ;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String pkg = context.getPackageName();
                        // Message is content, then the email, then a fixed lockscreen marker, e.g.
                        // content "slow" with an empty email gives "slow, email:,lockscreen".
                        StringBuffer sb = new StringBuffer();
                        sb.append(content)
                                .append(", email:")
                                .append(email)
                                .append(",lockscreen");
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
                        // Version label joins name and code, e.g. name 2.1 and code 30 give
                        // "2.1_30".
                        String vn = packageInfo.versionName+"_"+packageInfo.versionCode;
                        // The result is only logged; any exception, including a missing package,
                        // is swallowed so the dialog flow is unaffected.
                        boolean isfeedback = com.dianxinos.dxservice.core.a.a(context,pkg,vn,sb.toString(), null);
                        LockScreenLog.logFormat(logTag, "pkg = %s, versionName = %s,feedbackMsg = %s,isfeedback = %s", new Object[]{pkg,vn,sb.toString(),isfeedback});
                    } catch (Exception e) {
                        // sending feedback is best effort
                    }
                }
            }).start();
            // Runs right after the thread starts, so the toast reports success before the send
            // finishes or even if it fails.
            inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            Toast.makeText(context,context.getString(R.string.lock_screen_send_success), Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }
}
