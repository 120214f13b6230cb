/*
 * Thin static wrappers over java.io.File for checking existence, reading a whole file as UTF-8,
 * overwriting, reading the timestamp, deleting and creating directories. The methods that catch
 * exceptions log them and report failure as false, 0 or null.
 */
package com.elderix.sdk.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

// ············ Common APIs ············
public class FileUtil {
	public static boolean fileExists(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Truncates and rewrites the file in the platform default charset. Returns true only if write,
	 * flush and close all succeed.
	 */
	public static boolean writeFile(String filepath, String content) {
		BufferedWriter bufWriter = null;
		boolean result = false;
		try {
			bufWriter = new BufferedWriter(new FileWriter(filepath, false));
			bufWriter.write(content);
			bufWriter.flush();
			bufWriter.close();
			result = true;
		} catch (Exception e) {
			Logger.logException(e);
		} finally {
			if (bufWriter != null) {
				try {
					bufWriter.close();
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		}

		return result;
	}
	
	/**
	 * Returns 0 for a missing file, for an exception that was logged, and whenever lastModified
	 * itself reports 0.
	 */
	public static long getLastModified(String filepath) {
		long time = 0;
		
		try {
			File file = new File(filepath);
			if (file.exists()) {
				time = file.lastModified();
			} else {
				time = 0;
			}
		} catch (Exception ex) {
			Logger.logException(ex);
		}
		
		return time;
	}

	/**
	 * Lines are joined with no separator, and an empty file gives "". A missing file and any read
	 * error both give null, whereas FileHelper.readText returns the partial content.
	 */
	public static String readFile(String filepath) {
		String result = null;
		BufferedReader bufReader = null;
		InputStreamReader inputStrReader = null;

		try {
			File file = new File(filepath);
			if (file.exists()) {
				StringBuilder filecontent = new StringBuilder("");

				inputStrReader = new InputStreamReader(new FileInputStream(file), "UTF8");
				bufReader = new BufferedReader(inputStrReader);
				while (true) {
					String line = bufReader.readLine();
					if (line != null) {
						filecontent.append(line);
					} else {
						break;
					}
				}

				result = filecontent.toString();
			}
		} catch (Exception ex) {
			Logger.logException(ex);
			result = null;
		} finally {
			try {
				if (inputStrReader != null) {
					inputStrReader.close();
				}

				if (bufReader != null) {
					bufReader.close();
				}
			} catch (Exception ex) {
				Logger.logException(ex);
			}
		}

		return result;
	}

	/**
	 * The result of delete is ignored, so a non-empty directory silently stays.
	 */
	public static void deleteFile(String path) {
		File file = new File(path);
		file.delete();
	}

	/**
	 * Creates any missing parents as well. An existing path, even a plain file, is left as it is,
	 * and failure is not reported.
	 */
	public static void makeDirectory(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
