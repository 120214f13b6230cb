/*
 * Runs execute as a Runnable, handing any Throwable to onError, which reports it with the
 * dispatcher unless a subclass overrides it.
 */
package com.elderix.sdk.scheduler;

import com.elderix.sdk.util.ErrorReporter;

public abstract class SafeTask implements Runnable {
	private EventDispatcher dispatcher = null;

	public SafeTask() {
		super();
	}

	public SafeTask(EventDispatcher dispatcher) {
		super();
		this.dispatcher = dispatcher;
	}

	public abstract void execute();

	public void onError(Throwable e) {
		ErrorReporter.reportError(this.dispatcher, e);
	}

	public void clearListener() {
		this.dispatcher = null;
	}

	@Override
	public void run() {
		try {
			this.execute();
		} catch (Throwable e) {
			this.onError(e);
		} finally {
			// Runs even after an error, so any later run reports errors without the dispatcher.
			this.clearListener();
		}
	}
}
