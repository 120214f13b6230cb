/*
 * Shows a BaseDialog whose inflated layout holds two progress variants, horizontal and circle,
 * with one visible at a time. updateProgress shows the variant picked by style, hides the other
 * and rebinds messageView and progressBar to the visible one's children. A message set before a
 * style change therefore stays in the hidden layout, so setStyle should come before setMessage.
 * The static helpers build, configure and show a dialog in one call.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;

public class ProgressDialog extends BaseDialog {
    public enum ProgressStyle {
        horizontal,
        roll
    }

    private ProgressBar progressBar;
    private TextView messageView;
    private ProgressStyle style;
    /**
     * Starts true, and setStyle(roll) forces it back to true.
     */
    private boolean indeterminate = true;
    private View contentView;

    public ProgressDialog(Context context) {
        super(context);

        initView();
    }

    public static ProgressDialog show(Context context, CharSequence title,
                                      CharSequence message, boolean indeterminate,
                                      boolean cancelable) {
        return showWithCancelListener(context, title, message, indeterminate, cancelable, null);
    }

    public static ProgressDialog showWithCancelListener(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();

        return dialog;
    }

    private void initView() {
        contentView =
                InflaterProvider.from(mContext).inflate(R.layout.progress_dialog_layout, null);

        // Horizontal is the default; updateProgress runs before setContentView because it only
        // needs the inflated view.
        style = ProgressStyle.horizontal;
        updateProgress();

        setContentView(contentView);
    }

    private void updateProgress() {
        View progressLayout;
        if (style == ProgressStyle.roll) {
            progressLayout = contentView.findViewById(R.id.progress_circle);
            // The other variant is made INVISIBLE, not GONE, so it keeps its space in the layout.
            contentView.findViewById(R.id.progress_horizontal).setVisibility(View.INVISIBLE);
        } else {
            progressLayout = contentView.findViewById(R.id.progress_horizontal);
            contentView.findViewById(R.id.progress_circle).setVisibility(View.INVISIBLE);
        }
        progressLayout.setVisibility(View.VISIBLE);

        // Rebound on every call, so these fields always point into the visible variant.
        messageView = (TextView) progressLayout.findViewById(R.id.message);
        progressBar = (ProgressBar) progressLayout.findViewById(R.id.progress);

        // Only the horizontal bar gets the indeterminate flag; the roll bar is left as laid out.
        if (style == ProgressStyle.horizontal) {
            progressBar.setIndeterminate(indeterminate);
        }
    }

    public void setStyle(ProgressStyle progressStyle) {
        style = progressStyle;
        if (style == ProgressStyle.roll) {
            indeterminate = true;
        }
        updateProgress();
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        updateProgress();
    }

    @Override
    public void setMessage(CharSequence message) {
        // Writes into the variant that is visible now; a later style switch shows the other
        // variant's TextView without this text.
        messageView.setText(message);
    }
}
