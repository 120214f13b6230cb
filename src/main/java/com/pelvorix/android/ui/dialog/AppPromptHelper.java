/*
 * Opens one fixed external app if it is installed, and otherwise shows a dialog that offers to
 * open that app's store page. openDiskAnalyzer checks installation through IntentLauncher, then
 * either launches the app through the package manager's launch intent or builds a
 * StorePromptDialog. The dialog takes the store link at construction, builds its whole content in
 * the constructor, and uses that link only when the download button is pressed.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.utils.IntentLauncher;

public class AppPromptHelper {

    /**
     * Nothing is returned, so callers cannot tell whether the app was launched or the prompt was
     * shown.
     */
    public void openDiskAnalyzer(Context context) {
        String packageName = "com.storage.space.es.diskanalyzer";

        boolean isInstalled = IntentLauncher.isInstalled(packageName);
        if (isInstalled) {
            launchApp(context, packageName);
        } else {
            showStorePrompt(context);
        }
    }

    /**
     * getLaunchIntentForPackage returns null when the package has no launchable activity, and in
     * that case nothing happens at all.
     */
    private void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK lets startActivity work from a non-Activity context. CLEAR_TOP together
            // with SINGLE_TOP reuses an existing instance of the target activity instead of
            // stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    private void showStorePrompt(Context context) {
        // The store link is fixed here and passed to the dialog, which keeps it until the download
        // button is pressed.
        StorePromptDialog dialog = new StorePromptDialog(context,
                "https://play.google.com/store/apps/details?id=com.storage.space.es.diskanalyzer&utm_source=sampleapps&utm_medium=fileexplorer&utm_campaign=esfileplorer");
        dialog.show();
    }

    class StorePromptDialog extends Dialog {
        private Context hostContext;
        private String storeUrl;

        /**
         * The content is built before the constructor returns, so show can be called right away.
         */
        public StorePromptDialog(Context ctx, String targetUrl) {
            super(ctx, R.style.dialog_layout_trans);
            hostContext = ctx;
            storeUrl = targetUrl;
            setupWindow();
        }

        private void setupWindow() {
            buildContent();
            // A tap outside the dialog does not close it, but the back key still cancels it.
            setCanceledOnTouchOutside(false);
            setCancelable(true);
        }

        private void buildContent() {
            // The view is inflated with a null parent, so the root's layout attributes are not
            // applied. The explicit WRAP_CONTENT params passed to setContentView set the size
            // instead.
            View panel = InflaterProvider.from(hostContext).inflate(R.layout.dialog_apk_prompt,
                    null);
            super.setContentView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The layout must give these ids an ImageView and a Button. A missing id returns null
            // and throws when the listener is set.
            ImageView closeBtn = (ImageView) panel.findViewById(R.id.btn_close);
            Button downloadBtn = (Button) panel.findViewById(R.id.btn_download);

            closeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            downloadBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The store page is opened with the host context first, and the prompt is
                    // closed afterwards.
                    IntentLauncher.openUrl(hostContext, storeUrl);
                    dismiss();
                }
            });

        }
    }
}
