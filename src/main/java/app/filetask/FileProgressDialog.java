/*
 * Progress view that turns task updates into a bar, a percentage, done and total sizes and a
 * title. Most setters store a field and post a numbered message to a Handler made on the
 * constructing thread, so worker threads can call them and the views change on that thread;
 * setMessageNow, setIndeterminate, show, hide, reset and the Now methods touch views directly and
 * must run on it. progressListener maps each TaskInfo to these setters, picking the primary total
 * and done pair, a second pair, or an indeterminate bar. A title fixed by the constructor or
 * showMessageAsync is not replaced by task titles until reset.
 */
package app.filetask;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.view.InflatedView;
import com.pelvorix.fs.util.SizeFormatter;

import java.math.BigDecimal;

public class FileProgressDialog extends InflatedView {
    public final TaskListener progressListener;
    public final Handler handler;
    public TextView titleView;
    private ProgressBar progressBar;
    public TextView percentView;
    public TextView sizeView;
    public TextView totalView;
    boolean humanReadable = true;
    /**
     * Divisor shared by both pairs so max and progress fit in an int; 1 or 100, chosen by
     * whichever total update ran last.
     */
    private int scale = 1;
    private int speed;
    private long totalBytes = 0, doneBytes = 0;
    private String message;
    /**
     * When true, message 5 and task titles leave the title alone; message 9 still writes it.
     */
    private boolean messageShown;
    /**
     * Second total and done, used when a cancellable task has speed 0 and lastUpdate above 0.
     */
    private long secondTotal;
    private long secondDone;
    private String customText = null;

    public FileProgressDialog(Activity parentContext, ViewGroup parent) {
        this(parentContext, parent, null);
    }

    public FileProgressDialog(Activity parentContext, ViewGroup parent, String message) {
        super(parentContext, parent, parent == null);
        // Codes: 1 total, 3 speed, 4 done, 5 soft title, 6 indeterminate, 7 and 8 second total and
        // done, 9 fixed title, 10 reset. The no-argument Handler binds to the constructing
        // thread's Looper, so build this on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        updateTotal();
                        break;
                    case 3:
                        onSpeedChanged();
                        break;
                    case 4:
                        updateDone();
                        break;
                    case 5:
                        // The field is read when the message runs, so if several setMessage calls
                        // queue up, each shows the latest value.
                        if (!messageShown) titleView.setText(FileProgressDialog.this.message);
                        break;
                    case 6:
                        progressBar.setIndeterminate(true);
                        break;
                    case 7:
                        updateSecondTotal();
                        break;
                    case 8:
                        updateSecondDone();
                        break;
                    case 9:
                        messageShown = true;
                        titleView.setText(FileProgressDialog.this.message);
                        break;
                    case 10:
                        reset();
                        break;
                }
            }
        };

        progressListener = new TaskListener() {
            @Override
            public void onTaskUpdate(Task task, TaskListener.TaskInfo info) {
                // custom message
                if (info.errorCode == 4) {
                    // Paused (4) and waiting (1) only change the title and return before any sizes
                    // are set.
                    setMessage(context.getString(R.string.task_pause));
                    return;
                } else if (info.errorCode == 1) {
                    setMessage(context.getString(R.string.waiting_msg));
                    return;
                }
                // change delete message
                if (info.errorCode == 3) {
                    setMessage("Deleting the source ...");
                    // In this state speed and startedAt are passed as total and done.
                    if (info.speed > 0) {
                        setTotal(info.speed);
                    }
                    if (info.startedAt >= 0) {
                        setDone(info.startedAt);
                    }
                    return;
                }
                // setting the total
                if (info.cancellable) {

                    // For cancellable tasks speed and startedAt fill the primary pair; with speed
                    // 0, lastUpdate and eta fill the second pair, and with neither the bar goes
                    // indeterminate.
                    if (info.speed > 0) {
                        setTotal(info.speed);
                        if (info.startedAt >= 0) {
                            setDone(info.startedAt);
                        }
                    } else {
                        // setting the second stats
                        if (info.lastUpdate > 0) {
                            if (info.lastUpdate > 0) {
                                setSecondTotal(info.lastUpdate);
                            }

                            if (info.eta > 0) {
                                setSecondDone(info.eta);
                            }

                        } else {
                            startIndeterminate();
                        }
                    }
                } else if (info.total > 0) {
                    setTotal(info.total);
                    if (info.done >= 0) {
                        setDone(info.done);
                    }
                } else {
                    startIndeterminate();
                }

                if (info.progress > 0) {
                    setSpeed(info.progress);
                }

                // The title becomes the file name from info.title, via setListener, only while no
                // title is fixed.
                if (!messageShown && !StringUtils.isEmpty(info.title)) {
                    setMessage(setListener(info));
                }
            }
        };
        totalBytes = 0;
        doneBytes = 0;
        customText = null;


        titleView = (TextView) findView(R.id.message);
        progressBar = (ProgressBar) findView(R.id.progressbar);
        percentView = (TextView) findView(R.id.percent);
        sizeView = (TextView) findView(R.id.size);
        totalView = (TextView) findView(R.id.total);
        if (message != null) {
            messageShown = true;
            titleView.setText(message);
            titleView.setSingleLine(false);
        }

    }

    /**
     * Returns a percentage rounded half-up to two places, which callers cut to an int: 1 of 3
     * gives 33.33 and shows 33%. A zero total returns 1.0, and sofar at or past total returns 100.
     */
    private double percent(long sofar, long total) {
        if (total == 0) return 1.0;
        if (sofar >= total) return 100;
        BigDecimal b = new BigDecimal((float)sofar / (float)total * 100.0F);
        double p = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return p;
    }

    private void setTextSafe(TextView text, String message) {
        if (text != null) {
            text.setText(message);
        }
    }

    private void onSpeedChanged() {
    }

    /**
     * Also clears indeterminate mode, so a bar started by message 6 shows real progress after the
     * next total.
     */
    private void updateTotal() {
        String total;
        if (humanReadable) {
            total = SizeFormatter.formatSize(totalBytes);
        } else {
            total = String.valueOf(totalBytes);
        }
        setTextSafe(totalView, total);
        progressBar.setIndeterminate(false);
        // ProgressBar takes int values, so above Integer.MAX_VALUE both max and progress are
        // divided by 100. For example, 5,000,000,000 bytes gives a max of 50,000,000.
        if (totalBytes > Integer.MAX_VALUE) {
            scale = 100;
        } else {
            scale = 1;
        }
        progressBar.setMax((int) (totalBytes / scale));
    }

    private void updateDone() {
        // Divides by the scale set by the last total update; the handler runs messages in the
        // order posted, so calling setTotal before setDone gives a matching max.
        progressBar.setProgress((int) (doneBytes / scale));
        setTextSafe(sizeView, (humanReadable) ? SizeFormatter.formatSize(doneBytes) : String.valueOf(doneBytes));

        // Text from setCustomText replaces the percentage here, and only takes effect on the next
        // done update.
        if (StringUtils.isNotEmpty(customText)) {
            percentView.setText(customText);
        } else {
            percentView.setText(String.valueOf((int)percent(doneBytes, totalBytes)) + "%");
        }
    }

    private void updateSecondTotal() {
        String total;
        if (humanReadable) {
            total = SizeFormatter.formatSize(secondTotal);
        } else {
            total = String.valueOf(secondTotal);
        }
        setTextSafe(totalView, total);
        // Unlike updateTotal this also makes the bar visible again after hide().
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(false);
        if (secondTotal > Integer.MAX_VALUE) {
            scale = 100;
        } else {
            scale = 1;
        }
        progressBar.setMax((int) (secondTotal / scale));
    }

    private void updateSecondDone() {
        progressBar.setProgress((int) (secondDone / scale));
        setTextSafe(sizeView, (humanReadable) ? SizeFormatter.formatSize(secondDone) : String.valueOf(secondDone));


        String percentStr;

        // The second pair ignores customText and always shows the computed percentage.
        percentStr = String.valueOf((int)percent(secondDone, secondTotal)) + "%";
        percentView.setText(percentStr);
    }

    protected String setListener(TaskListener.TaskInfo info) {
        return (StringUtils.isEmpty(info.title)) ? null : FileUtils.getFileName(info.title);
    }

    public void setSpeed(int speed) {
        this.speed = speed;
        handler.sendEmptyMessage(3);
    }

    public void setTotal(long total) {
        this.totalBytes = total;
        handler.sendEmptyMessage(1);
    }

    public void setMessage(String message) {
        this.message = message;
        handler.sendEmptyMessage(5);
    }

    // Shows the message from any thread and fixes it, so later task titles don't replace it.
    public void showMessageAsync(String message) {
        this.message = message;
        handler.sendEmptyMessage(9);
    }

    public void startIndeterminate() {
        handler.sendEmptyMessage(6);
    }

    public void setDone(long done) {
        this.doneBytes = done;
        handler.sendEmptyMessage(4);
    }

    /**
     * Writes the view directly and leaves messageShown unchanged, so a later task title can still
     * replace this text.
     */
    public void setMessageNow(String message) {
        this.message = message;

        titleView.setText(this.message);
    }

    public void setIndeterminate() {
        progressBar.setIndeterminate(true);
    }

    public void setSecondTotal(long total) {
        this.secondTotal = total;
        handler.sendEmptyMessage(7);
    }

    /**
     * Only stored; nothing is redrawn until updateDone runs.
     */
    public void setCustomText(String text) {
        customText = text;

    }

    public void show() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setSecondDone(long done) {
        this.secondDone = done;
        handler.sendEmptyMessage(8);
    }

    public void hide() {

        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.progress;
    }

    /**
     * Direct version of setTotal for use on the UI thread.
     */
    public void setTotalNow(long total) {
        this.totalBytes = total;
        updateTotal();
    }

    /**
     * Clears every stored value and the text views, unfixes the title and returns the bar to
     * indeterminate; handler code 10 runs it too.
     */
    public void reset() {
        speed = 0;
        totalBytes = 0;
        doneBytes = 0;
        message = null;
        messageShown = false;
        secondTotal = 0;
        secondDone = 0;
        customText = null;
        progressBar.setIndeterminate(true);
        setTextSafe(totalView, null);
        setTextSafe(sizeView, null);
        setTextSafe(percentView, null);

        setTextSafe(titleView, null);
    }

    /**
     * Direct version of setDone; it uses the current scale, so set the total first.
     */
    public void setDoneNow(long done) {
        this.doneBytes = done;
        updateDone();
    }

}
