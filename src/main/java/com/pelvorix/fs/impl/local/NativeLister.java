package com.pelvorix.fs.impl.local;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists a folder and hands each record to LocalFileLister.onRawEntry, the folder itself first
 * (which the lister drops), as the native lister did; plain Java over java.io, since no native
 * library ships. The names of each folder listed are kept as its index.
 */
public class NativeLister {

	private static final Map<String, List<String>> index = new HashMap<String, List<String>>();

	public static void list(String path, Object state) {
		File dir = new File(path);
		LocalFileLister lister = LocalFileLister.getInstance(null);
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		report(lister, dir, ".", state);
		List<String> names = new ArrayList<String>();
		for (File child : children) {
			names.add(child.getName());
			report(lister, child, child.getName(), state);
		}
		synchronized (index) {
			index.put(dir.getAbsolutePath(), names);
		}
	}

	/**
	 * Names found in path when it was last listed, or null when it never was.
	 */
	public static List<String> findIndex(String path) {
		synchronized (index) {
			return index.get(new File(path).getAbsolutePath());
		}
	}

	private static void report(LocalFileLister lister, File file, String name, Object state) {
		boolean link = Files.isSymbolicLink(file.toPath());
		char kind = file.isDirectory() ? (link ? 'e' : 'd') : (link ? 'l' : '-');
		String perms = kind + rwx(file) + "------";
		lister.onRawEntry(perms, file.length(), (int) (file.lastModified() / 1000), 0, name, state);
	}

	private static String rwx(File file) {
		return (file.canRead() ? "r" : "-") + (file.canWrite() ? "w" : "-") + (file.canExecute() ? "x" : "-");
	}
}
