package com.pelvorix.android.nativetool;

import android.net.LocalSocket;

import java.io.File;

/**
 * Checks that the native helper made over its socket; plain Java here, since no native helper
 * ships: a file is hidden when its name starts with a dot.
 */
public class NativeUtils {

	public static boolean isHiddenFile(LocalSocket socket, String path) {
		return new File(path).getName().startsWith(".");
	}
}
