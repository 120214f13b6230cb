package com.pelvorix.android.pop.app.log;

import com.pelvorix.fs.BaseFileEntry;

/**
 * An entry of the log list (log://): a local file shown under the log root.
 */
public class LogFile extends BaseFileEntry {

	public LogFile(String path) {
		super(path);
	}
}
