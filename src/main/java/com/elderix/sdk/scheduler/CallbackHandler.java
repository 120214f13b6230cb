/*
 * Runs posted Runnables and delivered messages on the handler's looper, catching any Throwable and
 * passing it to ErrorReporter with the dispatcher, which is null unless given.
 */
package com.elderix.sdk.scheduler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elderix.sdk.util.ErrorReporter;

public class CallbackHandler extends Handler {
	private EventDispatcher dispatcher = null;

	public CallbackHandler() {
		super();
	}

	public CallbackHandler(Looper looper) {
		super(looper);
	}
	
	public CallbackHandler(Looper looper, EventDispatcher dispatcher) {
		super(looper);
		this.dispatcher = dispatcher;
	}
	
	/**
	 * Hook for subclasses; handleMessage calls it inside the catch, and by default it does
	 * nothing.
	 */
	public void onMessage(Message msg) {
	}

	@Override
	public void dispatchMessage(Message msg){
		// Runnables are run here rather than through super so that their exceptions are caught
		// too.
		Runnable callback = msg.getCallback();
		
		if(callback != null){
			try {
				callback.run();
			} catch (Throwable e) {
				ErrorReporter.reportError(dispatcher, e);
			}
		}else{
			super.dispatchMessage(msg);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			this.onMessage(msg);
		} catch (Throwable e) {
			ErrorReporter.reportError(dispatcher, e);
		}
	}
}
