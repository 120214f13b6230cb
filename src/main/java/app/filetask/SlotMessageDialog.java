/*
 * Shows a message whose title, body and button text come from AppSettings, in an overlay window
 * 90% of the screen wide. The button dismisses it, and losing focus dismisses it and then calls
 * SwipeApp.dismiss(true). show and dismiss set and clear a static shown flag and register or
 * unregister the dialog with SwipeApp.
 */
package app.filetask;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dianxinos.lazyswipe.R;
import com.dianxinos.lazyswipe.SwipeApp;

public class SlotMessageDialog extends Dialog implements SwipeApp.ManagedDialog {
    private static boolean shown = false;

    public SlotMessageDialog(Context context) {
        super(context, R.style.AppLockDialogStyle);
        setContentView(R.layout.swipe_slot_msg_layout);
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
        // Touches outside the window do not close the dialog.
        setCanceledOnTouchOutside(false);
        bindContent();
    }

    public static boolean isShown() {
        return shown;
    }

    private void bindContent() {
        // The text is read from settings only here, during construction, so later changes appear
        // only in a new instance.
        AppSettings settings = AppSettings.getInstance();
        ((TextView) findViewById(R.id.swipe_slot_msg_title)).setText(settings.getSlotMsgTitle());
        ((TextView) findViewById(R.id.swipe_slot_msg_content)).setText(settings.getSlotMsgContent());
        TextView btn = (TextView) findViewById(R.id.swipe_slot_msg_btn);
        btn.setText(settings.getSlotMsgButton());
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlotMessageDialog.this.dismiss();
            }
        });
    }

    @Override
    public void dismissIfUnfocused(boolean hasFocus) {
        // Closes only if focus was lost and the window is still showing.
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
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus && shown) {
            // Closes itself before asking SwipeApp to dismiss, so it is already unregistered by
            // then.
            dismiss();

            SwipeApp app = SwipeApp.getInstance();
            app.dismiss(true);
        }
    }

    @Override
    public void show() {
        super.show();
        shown = true;

        SwipeApp app = SwipeApp.getInstance();
        app.registerDialog(this);
    }

}
