/*
 * Shows an explanation page with a close button and a declaration link in an overlay window 90% of
 * the screen wide. Tapping the link opens a GameDeclareDialog, which is created on first use and
 * reused, and dismissing this dialog dismisses that one too. Like the other managed dialogs, it
 * registers with SwipeApp on show, unregisters on dismiss and keeps a static shown flag. It also
 * reports analytics events when shown and when the link is tapped.
 */
package app.filetask;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dianxinos.lazyswipe.R;
import com.dianxinos.lazyswipe.SwipeApp;

public class SlotExplainDialog extends Dialog implements SwipeApp.ManagedDialog {
    private static boolean shown = false;
    private GameDeclareDialog gameDeclareDialog;

    public SlotExplainDialog(Context context) {
        super(context, R.style.AppLockDialogStyle);
        setContentView(R.layout.swipe_slot_explain_layout);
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
        initViews();
    }

    public static boolean isShown() {
        return shown;
    }

    private void initViews() {
        findViewById(R.id.swipe_slot_explain_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView declare = (TextView) findViewById(R.id.swipe_slot_explain_declare);
        // The declaration text is parsed as HTML before it is displayed.
        declare.setText(Html.fromHtml(getContext().getString(R.string.swipe_slot_game_declare)));
        declare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is one declaration dialog per explanation dialog, kept in the field so
                // that dismiss can close it.
                if (gameDeclareDialog == null) {
                    gameDeclareDialog = new GameDeclareDialog(getContext());
                }
                gameDeclareDialog.show();
                SwipeAnalytics.reportEvent(SwipeApp.getInstance().getContext(), "ds_sdabk", "ds_sgdcbv");
            }
        });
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
        // Closes the declaration dialog too, so it is not left open after this one goes.
        if (gameDeclareDialog != null) {
            gameDeclareDialog.dismiss();
        }
        SwipeApp app = SwipeApp.getInstance();
        app.unregisterDialog(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus && shown) {
            // Losing focus to the declaration dialog must not close this one
            if (!GameDeclareDialog.isShown()) {
                // Focus went somewhere other than the declaration dialog, so this dialog closes
                // and asks SwipeApp to dismiss as well.
                dismiss();

                SwipeApp app = SwipeApp.getInstance();
                app.dismiss(true);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        SwipeAnalytics.reportEvent(SwipeApp.getInstance().getContext(), "ds_sdabk", "ds_sdgrsbv");
        shown = true;

        SwipeApp app = SwipeApp.getInstance();
        app.registerDialog(this);
    }
}
