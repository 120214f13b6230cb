/*
 * Turns listener callbacks into handler messages. Fields on the handler are set first, then an
 * empty message with code 4, 5 or 6 is sent. Once silent or cancelled, updates are dropped; cancel
 * only sets the flag that jobs poll.
 */
package app.filetask;

import android.os.Bundle;

public class ProgressReporter implements ProgressListener {

	int index = 0;
	Bundle extras = new Bundle();
	protected ProgressHandler handler;

	boolean finished = false;
	boolean cancelled = false;
	boolean silent = false;
	Object lock = new Object();
	int fileIndex = 0;

	public ProgressReporter(ProgressHandler handler) {
		this.handler = handler;
	}

	@Override
	public void updateBytes(long i) {
		if(silent || cancelled) return;
		
		handler.bytesDone = i;
		handler.sendEmptyMessage(6);
	}

	@Override
	public void startFile(String name, long bytesTotal) {
		if(silent || cancelled) return;
		
		handler.currentPath = name;
		// Counts started files from 1 and is never reset within one reporter.
		handler.currentIndex = ++ fileIndex;
		handler.sendEmptyMessage(5);
	}

	@Override
	public void reportEntry(String name, long size, int total) {
		if(silent || cancelled) return;

		handler.currentName = name;
		handler.currentSize = size;
		handler.currentType = total;
		handler.sendEmptyMessage(4);
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	public void setSilent(boolean b) {
		silent = b;
	}
	
	public void cancel() {
		cancelled = true;
	}

}
