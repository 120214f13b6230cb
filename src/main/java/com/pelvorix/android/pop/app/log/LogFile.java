package com.pelvorix.android.pop.app.log;

import com.pelvorix.fs.FileEntry2;

/**
 * An entry of the log list (log://): a local file shown under the log root.
 */
public class LogFile extends FileEntry2 {

	public LogFile(String path) {
		super(path);
	}
}
