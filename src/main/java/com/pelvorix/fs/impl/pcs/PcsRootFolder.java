/*
 * Provides one shared root folder entry for the PCS file type, named from a string resource and
 * located under the application's base directory.
 */
package com.pelvorix.fs.impl.pcs;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.FileType;
import com.pelvorix.fs.NamedFileEntry;

public class PcsRootFolder extends NamedFileEntry {
	private static PcsRootFolder instance;

	private PcsRootFolder() {
		super(null, FileType.PCS, FexApplication.getInstance().getString(R.string.pcs_file_sys));
		getFilesPath();

		lastModified = System.currentTimeMillis();
	}

	public static PcsRootFolder getInstance() {
		if (null == instance) {
			instance = new PcsRootFolder();
		}

		// Runs on every call, not only at creation, so the path follows any change in the base
		// directory.
		instance.getFilesPath();

		return instance;
	}

	public String getFilesPath() {
		String key = "/files/";

		absolutePath = FileUtils.getBaseDirectory() + key;
		path = absolutePath;
		return absolutePath;
	}
}
