/*
 * Displays a task's progress in an inflated progress layout with a message, a bar, percent, done,
 * total and speed text. Each setter stores a value in a field and posts a numeric code to the
 * handler. The handler's handleMessage reads that field and updates the widgets on the handler's
 * thread, so setters and transferListener can be called from other threads. transferListener maps
 * each TaskInfo update onto these setters, choosing an overall total/done, a per-phase total/done,
 * or an indeterminate bar. The handler's progressDivisor is shared by the total and phase cases.
 */
package com.pelvorix.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.util.SizeFormatter;

import app.filetask.Task;
import app.filetask.TaskListener;
import app.filetask.TaskListener.TaskInfo;

import java.math.BigDecimal;

public class TaskProgressView extends InflatedView {
	private ProgressBar progressBar;
	/**
	 * The overall total and done counts; phaseTotal and phaseDone below drive the same bar and the
	 * same text views for a single phase.
	 */
	private long total = 0;
	private long done = 0;
	private int speed;
	private long phaseTotal;
	private long phaseDone;
	private String message;
	/**
	 * Once true, code 5 no longer changes messageView and transferListener stops pushing task
	 * titles into it.
	 */
	private boolean messageFixed;

	private View speedRow;
	private View totalRow;
	/**
	 * Selects SizeFormatter output or plain numbers for the total, done, speed and phase values.
	 */
	boolean formatSizes = true;

	public TextView messageView;
	public TextView totalView;
	public TextView percentView;
	public TextView doneView;
	public TextView speedView;

	public TaskProgressView(Context ctx, ViewGroup root, String msg) {
		super(ctx, root, root == null);

		messageView = (TextView) findView(R.id.message);
		progressBar = (ProgressBar) findView(R.id.progress);
		percentView = (TextView) findView(R.id.percent);
		doneView = (TextView) findView(R.id.done);
		totalView = (TextView) findView(R.id.total);
		speedView = (TextView) findView(R.id.speed);
		totalRow = findView(R.id.total_row);
		speedRow = findView(R.id.speed_row);

		// A message given here is pinned, so later setMessage calls are ignored, and it may wrap
		// onto several lines.
		if (msg != null) {
			messageFixed = true;
			messageView.setText(msg);
			messageView.setSingleLine(false);
		}
	}

	/**
	 * Returns null when the title is empty, otherwise the name FileUtils derives from it.
	 */
	protected String getDisplayTitle(TaskInfo taskInfo) {
		String msg = null;
		if (!StringUtils.isEmpty(taskInfo.title)) {
			msg = FileUtils.getDisplayName(taskInfo.title);
		}
		return msg;
	}

	/**
	 * Each setter stores its field before posting its code, because handleMessage reads the field
	 * rather than the message.
	 */
	public void setSpeed(int speed) {
		this.speed = speed;
		handler.sendEmptyMessage(3);
	}

	public void setTotal(long total) {
		this.total = total;
		handler.sendEmptyMessage(1);
	}

	public void setMessage(String msg) {
		this.message = msg;
		handler.sendEmptyMessage(5);
	}

	public void showIndeterminate() {
		handler.sendEmptyMessage(6);
	}

	public void setDone(long done) {
		this.done = done;
		handler.sendEmptyMessage(4);
	}

	public void setPhaseTotal(long total) {
		this.phaseTotal = total;
		handler.sendEmptyMessage(7);
	}

	public void setPhaseDone(long done) {
		this.phaseDone = done;
		handler.sendEmptyMessage(8);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.dialog_progress;
	}

	private double percent(long done, long total) {
		// A zero total returns 1.0, which is shown as "1%".
		if (total == 0)
			return 1.0;
		// Example: done 1, total 3 gives 33.333…, rounded to 33.33, then truncated to "33%" by the
		// caller.
		return new BigDecimal((float) done / total * 100.0F).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public final Handler handler = new Handler() {
		// scales values down so they fit the progress bar's int range
		private int progressDivisor = 1;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					String totalString;
					if (formatSizes) {
						totalString = SizeFormatter.formatSize(total);
					} else {
						totalString = String.valueOf(total);
					}
					if (totalRow != null) totalRow.setVisibility(View.VISIBLE);
					if (totalView != null) totalView.setText(totalString);
					progressBar.setIndeterminate(false);
					// Totals beyond int range are divided by 100 so setMax gets an int;
					// 3,000,000,000 becomes a max of 30,000,000.
					if (total > Integer.MAX_VALUE) {
						progressDivisor = 100;
					}
					progressBar.setMax((int) (total / progressDivisor));
					break;
				}

				case 3:
					if (speedRow != null) speedRow.setVisibility(View.VISIBLE);
					if (speedView != null) {
						String text = "";
						if (formatSizes) {
							text = SizeFormatter.formatSize(speed);
						} else {
							text = String.valueOf(speed);
						}
						String speedString = (new StringBuilder()).append(text).append("/s").toString();
						speedView.setText(speedString);
					}
					break;
				case 4:
					// Done is divided by the same divisor as the max, so the bar stays in
					// proportion.
					progressBar.setProgress((int) (done / progressDivisor));
					if (doneView != null) {
						doneView.setText(formatSizes ? SizeFormatter.formatSize(done) : String.valueOf(done));
					}
					String percent = String.valueOf((int) percent(done, total)) + "%";
					percentView.setText(percent);
					break;
				case 5:
					// Pinned messages win over updates posted through setMessage.
					if (!messageFixed) {
						messageView.setText(message);
					}
					break;
				case 6:
					progressBar.setIndeterminate(true);
					break;
				case 7: {
					String phaseTotalString;
					if (formatSizes) {
						phaseTotalString = SizeFormatter.formatSize(phaseTotal);
					} else {
						phaseTotalString = String.valueOf(phaseTotal);
					}

					if (totalRow != null) totalRow.setVisibility(View.VISIBLE);
					if (totalView != null) totalView.setText(phaseTotalString);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setIndeterminate(false);
					if (phaseTotal > Integer.MAX_VALUE) {
						progressDivisor = 100;
					}
					progressBar.setMax((int) (phaseTotal / progressDivisor));
					break;
				}

				case 8: {
					progressBar.setProgress((int) (phaseDone / progressDivisor));
					if (doneView != null) {
						String phaseDoneString;
						if (formatSizes) {
							phaseDoneString = SizeFormatter.formatSize(phaseDone);
						} else {
							phaseDoneString = String.valueOf(phaseDone);
						}
						doneView.setText(phaseDoneString);
					}
					String phasePercent = String.valueOf((int) percent(phaseDone, phaseTotal)) + "%";
					percentView.setText(phasePercent);
					break;
				}

				// Shows the current message and pins it against later code 5 updates.
				case 9:
					messageFixed = true;
					messageView.setText(message);
					break;
				// Resets to an indeterminate bar and clears every text view that exists; row
				// visibility is left unchanged.
				case 10:
					progressBar.setIndeterminate(true);
					setTextIfPresent(totalView, null);
					setTextIfPresent(doneView, null);
					setTextIfPresent(percentView, null);
					setTextIfPresent(messageView, null);
					setTextIfPresent(speedView, null);
					break;
				default:
					break;
			}
		}

		private void setTextIfPresent(TextView textView, String text) {
			if (textView != null) {
				textView.setText(text);
			}
		}
	};

	public final TaskListener transferListener = new TaskListener() {
		@Override
		public void onTaskUpdate(Task task, TaskInfo taskInfo) {
			// Error codes 4, 1 and 3 only set a fixed message (and, for 3, total and done); the
			// speed and title steps below run only in the final branch.
			if (taskInfo.errorCode == 4) {
				setMessage(context.getString(R.string.progress_prepare));
			} else if (taskInfo.errorCode == 1) {
				setMessage(context.getString(R.string.dialog_pruning_message));
			} else if (taskInfo.errorCode == 3) {
				setMessage("Deleting the source ...");
				// In this branch, taskInfo.speed supplies the total and taskInfo.startedAt the
				// done count.
				if (taskInfo.speed > 0) {
					setTotal(taskInfo.speed);
				}
				if (taskInfo.startedAt >= 0) {
					setDone(taskInfo.startedAt);
				}
			} else {
				// Cancellable tasks use speed/startedAt for overall progress when speed is
				// positive, then fall back to per-phase values, and finally to an indeterminate
				// bar.
				if (taskInfo.cancellable) {
					if (taskInfo.speed > 0) {
						setTotal(taskInfo.speed);
						if (taskInfo.startedAt >= 0) {
							setDone(taskInfo.startedAt);
						}
					} else {
						// Per-phase mode: lastUpdate supplies the phase total and eta the phase
						// done count.
						if (taskInfo.lastUpdate > 0) {
							if (taskInfo.lastUpdate > 0) {
								setPhaseTotal(taskInfo.lastUpdate);
							}
							if (taskInfo.eta > 0) {
								setPhaseDone(taskInfo.eta);
							}
						} else {
							showIndeterminate();
						}
					}
				} else {
					if (taskInfo.total > 0) {
						setTotal(taskInfo.total);
						if (taskInfo.done >= 0) {
							setDone(taskInfo.done);
						}
					} else {
						showIndeterminate();
					}
				}
				// taskInfo.progress is shown as the speed, suffixed with "/s".
				if (taskInfo.progress > 0) {
					setSpeed(taskInfo.progress);
				}
	
				// The task title replaces the message on every update, unless a message was
				// pinned.
				if (!messageFixed && !StringUtils.isEmpty(taskInfo.title)) {
					setMessage(getDisplayTitle(taskInfo));
				}
			}
		}
	};
}
