/*
 * Shows a message, a progress bar, a count, a total and a percentage, and takes updates from any
 * thread. Each setter stores its value in a field and posts a numbered message (1 message, 2
 * progress, 3 max) to a Handler. The Handler reads the field when the message is handled and
 * updates the views on the thread that built the dialog. updateCount, guarded by the dialog's
 * lock, counts messages not yet handled. setProgress and setMessage drop updates while more than
 * 100 are pending; setMax is never dropped. A pluggable ProgressUpdater maps max and progress onto
 * the bar and the two count labels.
 */
package com.pelvorix.android.widget;

import com.pelvorix.android.pop.R;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.fs.util.SizeFormatter;

import java.text.NumberFormat;

public class NumberProgressDialog extends BaseDialog {
    protected ProgressBar progressBar;
    protected TextView messageView;
    protected TextView progressText;
    protected TextView totalText;
    protected TextView percentText;
    protected NumberFormat percentFormat;

    protected CharSequence message;
    protected long max;
    protected long progress;
    BackPressListener backPressListener;
    private int mode = 0;

    // messages posted to the handler and not yet handled
    private long updateCount = 0;
    private Handler handler;
    /**
     * By default the bar and labels show raw numbers.
     */
    private ProgressUpdater updater = new PlainProgressUpdater();

    public NumberProgressDialog(Context context) {
        super(context);

        percentFormat = NumberFormat.getPercentInstance();
        LayoutInflater inflater = InflaterProvider.getInflater(getContext());
        View view = inflater.inflate(R.layout.progress_dialog, null);
        setContentView(view);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        messageView = (TextView) view.findViewById(R.id.message);
        percentText = (TextView) view.findViewById(R.id.progress_percent);
        progressText = (TextView) view.findViewById(R.id.progress_count);
        totalText = (TextView) view.findViewById(R.id.progress_max);

        WindowManager mWinMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mWinMgr.getDefaultDisplay().getMetrics(displayMetrics);
        // The message text is held to 90% of the display width, e.g. 972 px on a 1080 px wide
        // display.
        messageView.setWidth((int) (displayMetrics.widthPixels * 0.9));
        messageView.setText(context.getText(R.string.wait));


        // Handler() with no Looper binds to the constructing thread's looper, so the dialog must
        // be built on a thread that has one.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                synchronized (NumberProgressDialog.this) {
                    // The count drops before the views change, so a setter running now may post
                    // again.
                    updateCount--;
                }
                if (1 == msg.what) {
                    messageView.setText(message);
                } else if (3 == msg.what) {
                    updater.updateMax(progressBar, totalText, max);
                } else if (2 == msg.what) {
                    updater.updateProgress(progressBar, progressText, progress);


                    // progress and max are read at handling time, not posting time, so several
                    // queued posts all show the latest values. With max 0 the division gives NaN
                    // or infinity rather than throwing, and the formatter prints that symbol.
                    double fraction = ((double) progress) / (double) max;
                    percentText.setText(percentFormat.format(fraction));
                }

            }

        };
    }

    /**
     * Updates the views directly instead of posting, so it must run on the handler's thread. It
     * leaves updateCount alone; messages still queued reread the zeroed fields.
     */
    public void reset() {
        this.message = "";
        this.progress = 0;
        this.max = 0;
        messageView.setText(message);
        updater.updateMax(progressBar, totalText, max);
        updater.updateProgress(progressBar, progressText, progress);
        // Here progress and max are both 0, so 0.0/0.0 is NaN and the percent label shows the
        // format's NaN symbol.
        double fraction = ((double) progress) / (double) max;
        percentText.setText(percentFormat.format(fraction));

    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The total is never throttled, so every new max reaches the views.
     */
    public void setMax(long max) {
        this.max = max;
        synchronized (this) {
            updateCount++;
            handler.sendEmptyMessage(3);
        }
    }

    public void setBackPressListener(BackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    public void setUpdater(ProgressUpdater updater) {
        this.updater = updater;
    }

    public void setProgress(long progress) {
        synchronized (this) {
            // Once 101 messages are pending, the call is dropped entirely, including the field
            // write. The value is lost until a later call is accepted.
            if (updateCount <= 100) {
                this.progress = progress;
                updateCount++;
                handler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (backPressListener != null) {
            backPressListener.onCancel();
        }
        super.onBackPressed();
    }

    @Override
    public void setMessage(CharSequence message) {
        synchronized (this) {
            if (updateCount <= 100) {
                this.message = message;
                updateCount++;
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * onBackPressed ignores the return value of onCancel and always goes on to close the dialog.
     */
    public interface BackPressListener {
        boolean onCancel();
    }

    public interface ProgressUpdater {
        void updateMax(ProgressBar progressBar, TextView totalText, long max);

        void updateProgress(ProgressBar progressBar, TextView progressText, long progress);
    }

    /**
     * Scales values so byte counts beyond int range fit the int-based ProgressBar, while the
     * labels show SizeFormatter text for the unscaled numbers. For example, max 5,000,000,000 sets
     * divisor 1000 and bar max 5,000,000; progress 2,500,000,000 then becomes bar position
     * 2,500,000.
     */
    public static class ScaledProgressUpdater implements ProgressUpdater {

        private int divisor = 1;
        private int maxValue;

        @Override
        public void updateMax(ProgressBar progressBar, TextView totalText, long max) {
            String text = SizeFormatter.formatSize(max).trim();
            totalText.setText(text);
            // The divisor is only ever raised. A later call with a smaller max on the same
            // instance still divides by 1000.
            if (max > Integer.MAX_VALUE) {
                divisor = 1000;
            }
            maxValue = (int) (max / divisor);
            progressBar.setMax(maxValue);
        }

        @Override
        public void updateProgress(ProgressBar progressBar, TextView progressText, long progress) {
            progressBar.setProgress((int) (progress / divisor));
            String text = SizeFormatter.formatSize(progress).trim();
            progressText.setText(text);
        }
    }

    /**
     * Shows both values as plain decimal counts, e.g. "42" of "100", and feeds them to the bar
     * unscaled.
     */
    public static class PlainProgressUpdater implements ProgressUpdater {

        @Override
        public void updateMax(ProgressBar progressBar, TextView totalText, long max) {
            progressBar.setMax((int) max);
            totalText.setText(String.valueOf(max));
        }

        @Override
        public void updateProgress(ProgressBar progressBar, TextView progressText, long progress) {
            progressBar.setProgress((int) progress);
            progressText.setText(String.valueOf(progress));
        }
    }
}
