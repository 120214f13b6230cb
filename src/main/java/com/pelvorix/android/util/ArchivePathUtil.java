package com.pelvorix.android.util;

import com.pelvorix.android.pop.AppConstants;

/**
 * Archives that are read from a copy in the temp folder rather than where they lie: the app's own
 * archive folder, whose files are replaced while they are browsed.
 */
public class ArchivePathUtil {

	public static String[] specialPaths = {AppConstants.ARCHIVE_TEMP_DIR};

	public static String getTempPath() {
		return AppConstants.ARCHIVE_TEMP_DIR + "/copy";
	}
}
