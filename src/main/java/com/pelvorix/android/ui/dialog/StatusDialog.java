/*
 * A status dialog that blocks touch input, tracks a small state machine and reports how it closed
 * to a StatusListener. It starts in the working state; cancel moves it to canceled only from
 * working, and dismiss marks any non-canceled state as hidden before closing. The dismiss listener
 * installed in onCreate maps the final state to onDismissed, onDone or onCancelled. create is the
 * public way to obtain an instance, since the constructor is protected.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvorix.android.pop.R;

public class StatusDialog extends Dialog {
	public interface StatusListener {
		public void onCancelled();

		public void onDismissed();

		public void onDone();
	}

	private static final int STATUS_HIDDEN = 0;
	private static final int STATUS_DONE = 1;
	private static final int STATUS_WORKING = 2;
	private static final int STATUS_CANCELED = 3;

	private ViewGroup container;

	private TextView messageView;
	private StatusListener listener;

	private Handler mainHandler;
	private int messageRes;
	/**
	 * Holds one of the STATUS_ constants; read by updateViews and by the dismiss listener to
	 * choose the callback.
	 */
	private int state;
	private int timeoutMs;
	private boolean keepOpen;

	private boolean initialized = false;

	protected StatusDialog(Context context) {
		super(context, R.style.base_dialog);
		state = STATUS_WORKING;
	}

	/**
	 * Returns false for every key without calling the default Dialog key handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public static StatusDialog create(Context context) {
		StatusDialog dialog = new StatusDialog(context);

		// defaults
		dialog.keepOpen = false;
		dialog.timeoutMs = 2000;

		return dialog;
	}

	public void setListener(StatusListener listener) {
		this.listener = listener;
	}

	/**
	 * The cancel listener routes back into this class's cancel so the state becomes canceled; with
	 * no StatusListener set, dismissal is silent.
	 */
	private void setupListeners() {
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel();
			}
		});

		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener == null) {
					return;
				}

				// Hidden calls onDismissed, done calls onDone and canceled calls onCancelled; the
				// working state has no callback.
				switch (state) {
				case STATUS_HIDDEN: {
					listener.onDismissed();
					break;
				}
				case STATUS_DONE: {
					listener.onDone();
					break;
				}
				case STATUS_CANCELED: {
					listener.onCancelled();
					break;
				}
				}
			}
		});
	}

	/**
	 * Does nothing while initialized is false. The progress container is visible only in the
	 * working state, and the message view shows messageRes only when it is non-zero.
	 */
	private void updateViews() {
		if (!initialized) {
			return;
		}

		switch (state) {
		case STATUS_HIDDEN: {
			container.setVisibility(View.GONE);
			break;
		}

		case STATUS_DONE:
			container.setVisibility(View.GONE);
			break;

		case STATUS_WORKING:
			container.setVisibility(View.VISIBLE);
			break;
		}
		if (messageRes == 0) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(messageRes);
		}
	}

	@Override
	public void cancel() {
		// Repeated cancels and a cancel after dismiss are ignored, so onCancelled can only follow
		// a working state.
		if (state != STATUS_WORKING) {
			return;
		}
		state = STATUS_CANCELED;
		dismiss();
	}

	@Override
	public void dismiss() {
		// A canceled state is kept, so the dismiss listener still reports onCancelled.
		if (state != STATUS_CANCELED) {
			state = STATUS_HIDDEN;
		}
		updateViews();
		// An IllegalArgumentException from the platform dismiss is ignored, after the state and
		// views have already been updated.
		try {
			super.dismiss();
		} catch (IllegalArgumentException e) {
			// do nothing
		}
	}

	/**
	 * Consumes all touches so the user cannot interact while the dialog is shown.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainHandler = new Handler(Looper.getMainLooper());

		setContentView(R.layout.wait_dialog);

		container = (ViewGroup) findViewById(R.id.wait_dialog_container);

		messageView = (TextView) findViewById(R.id.message);

		updateViews();
		// Touches outside the dialog do not cancel it.
		setCanceledOnTouchOutside(false);

		setupListeners();
	}

}
