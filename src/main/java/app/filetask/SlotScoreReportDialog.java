/*
 * Runs a two-step form that sends the user's slot score to a reporter under an email address. Step
 * 0 asks for the address, which is prefilled on show, and checks it. Step 1 shows the address back
 * for confirmation, and commit then shows a progress dialog and calls SlotScoreReporter. The
 * reporter's callback is moved onto the main thread, closes the progress dialog and shows a
 * success or failure tip; on success it also resets the stored score and marks it reported.
 */
package app.filetask;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dianxinos.lazyswipe.R;
import com.dianxinos.lazyswipe.SwipeApp;

public class SlotScoreReportDialog extends Dialog implements View.OnClickListener, SwipeApp.ManagedDialog {
    private static boolean shown = false;
    private TextView titleText;
    private TextView emailText;
    private EditText emailInput;
    private TextView cancelButton;
    private TextView commitButton;
    /**
     * Set from outside through setEmail and passed to the reporter as its second argument,
     * separate from the address typed in the box.
     */
    private String email;
    // 0: entering the address, 1: confirming it
    private int step;
    /**
     * The reporter may answer on any thread, so the result is posted to the main-looper handler
     * before it touches views or dialogs. handler and progressDialog are both assigned before a
     * report can start.
     */
    private SlotScoreReporter.ResultCallback commitCallback = new SlotScoreReporter.ResultCallback() {

        @Override
        public void onResult(final boolean success) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    if (success) {
                        AppSettings settings = AppSettings.getInstance();
                        // Only a successful report clears the score and marks it reported; a
                        // failure leaves both as they were.
                        settings.resetSlotScore();
                        settings.markScoreReported();
                        dismiss();
                        showResultTip(R.string.slot_score_commit_success_tips, ScoreResultDialog.DEFAULT_TYPE);
                    } else {
                        showResultTip(R.string.slot_score_commit_failed_tips, ScoreResultDialog.DEFAULT_TYPE);
                    }
                }
            });
        }
    };
    private SlotScoreReporter reporter;
    private ScoreProgressDialog progressDialog;
    private InputMethodManager inputMethodManager;
    private Handler handler;
    private ScoreResultDialog resultDialog;

    public SlotScoreReportDialog(Context context) {
        super(context, R.style.AppLockDialogStyle);
        setContentView(R.layout.slot_score_report_dialog_layout);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int windowWidth = displaymetrics.widthPixels;
        getWindow().getAttributes().width = windowWidth * 9 / 10;
        // Overlay window type, so the dialog can be shown outside an activity
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        setCanceledOnTouchOutside(false);
        reporter = new SlotScoreReporter(context);
        handler = new Handler(Looper.getMainLooper());
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        initViews();
    }

    /**
     * A single result dialog is created lazily and reused for every tip, including the failed
     * email check.
     */
    private void showResultTip(int res, int type) {
        if (resultDialog == null) {
            resultDialog = new ScoreResultDialog(getContext());
        }
        resultDialog.show(res, type);
    }

    public static boolean isShown() {
        return shown;
    }

    private void initViews() {
        emailInput = (EditText) findViewById(R.id.swipe_slot_score_edit);
        titleText = (TextView) findViewById(R.id.swipe_slot_score_text);
        emailText = (TextView) findViewById(R.id.swipe_slot_score_email);
        cancelButton = (TextView) findViewById(R.id.swipe_slot_score_btn_cancel);
        commitButton = (TextView) findViewById(R.id.swipe_slot_score_btn_commit);
        commitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        findViewById(R.id.swipe_slot_score_layout).setOnClickListener(this);
    }

    /**
     * Restores the step 0 layout: input visible, confirmation text hidden, and buttons reading
     * cancel and next.
     */
    private void resetToInputStep() {
        cancelButton.setText(R.string.edit_app_cancel);
        commitButton.setText(R.string.duswipe_next_step);
        emailInput.setVisibility(View.VISIBLE);
        titleText.setText(R.string.slot_score_report_title);
        emailText.setVisibility(View.GONE);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public void dismissIfUnfocused(boolean hasFocus) {
        if (!hasFocus && isShowing()) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        shown = false;

        SwipeApp app = SwipeApp.getInstance();
        app.unregisterDialog(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.swipe_slot_score_btn_cancel) {
            // In step 1, cancel acts as a back button and returns to the input step without
            // closing.
            if (step == 1) {
                resetToInputStep();
                step = 0;
                return;
            }
            dismiss();
        } else if (id == R.id.swipe_slot_score_btn_commit) {
            String name = emailInput.getText().toString();
            if (step == 0) {
                // The address only needs to be non-empty and contain an @. For example, "a@b"
                // passes, while "ab" shows the check-failed tip and, through the early return,
                // stays on step 0.
                if (TextUtils.isEmpty(name) || !name.contains("@")) {
                    showResultTip(R.string.slot_score_email_check_failed, ScoreResultDialog.DEFAULT_TYPE);
                    return;
                } else {
                    cancelButton.setText(R.string.duswipe_last_step);
                    commitButton.setText(R.string.duswipe_commit);
                    emailInput.setVisibility(View.GONE);
                    titleText.setText(R.string.slot_score_report_confirm_title);
                    emailText.setVisibility(View.VISIBLE);
                    emailText.setText(name);
                }
            } else {
                // The progress dialog is created once, and its dismiss listener closes this dialog
                // whenever the progress dialog is dismissed, including from the reporter's
                // callback.
                if (progressDialog == null) {
                    progressDialog = new ScoreProgressDialog(getContext(), R.style.progress_Dialog_Fullscreen);
                    progressDialog.setOnDismissListener(new OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dismiss();
                        }
                    });
                }
                progressDialog.show();
                // The address is read from the hidden input, so it is the same one shown for
                // confirmation.
                reporter.reportSlotScore(name, email, commitCallback);
            }
            // Moves step 0 to 1 after a valid address; the return above skips this when the check
            // fails.
            step++;
        } else if (id == R.id.swipe_slot_score_layout) {
            // Tapping the background hides the soft keyboard.
            inputMethodManager.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus && shown) {
            // Focus taken by the progress or result dialog does not close this one, so the report
            // flow continues while they are up.
            if (ScoreProgressDialog.isShown() || ScoreResultDialog.isShown()) {
                return;
            } else {
                dismiss();
            }

            SwipeApp app = SwipeApp.getInstance();
            app.dismiss(true);
        }
    }

    @Override
    public void show() {
        super.show();
        // Each show starts again at step 0, with the layout reset and the input refilled from
        // FeatureFlags.getUserEmail.
        step = 0;
        resetToInputStep();
        emailInput.setText(FeatureFlags.getUserEmail(getContext()));
        shown = true;
        SwipeAnalytics.reportEvent(SwipeApp.getInstance().getContext(), "ds_sdabk", "ds_sdrsbv");
        SwipeApp app = SwipeApp.getInstance();
        app.registerDialog(this);
    }

}
