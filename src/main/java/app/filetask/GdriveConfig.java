/*
 * Keeps two string values per key, primary and secondary, in memory and persists them to
 * Gdrive.cfg in the app's files directory, one line per key in the form
 * key#####primary#####secondary. The file is read lazily on first access through ensureLoaded, and
 * every method synchronizes on this. Puts change memory only until saveConfig runs, while
 * removeKey saves at once. Timestamps live only in memory and are never written.
 */
package app.filetask;

import com.pelvorix.android.pop.FexApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GdriveConfig {
	/**
	 * saveConfig iterates only this map, so a key present only in secondaryValues is never
	 * written.
	 */
	private final HashMap<String, String> primaryValues = new HashMap<String, String>();
	private final HashMap<String, String> secondaryValues = new HashMap<String, String>();
	private final HashMap<String, Long> timestamps = new HashMap<String, Long>();
	/**
	 * Stays false after a failed load, so the next access retries reading the file.
	 */
	private boolean loaded = false;

	/**
	 * Parses into local maps and copies them into the fields only after the whole file is read, so
	 * a read error leaves the current values untouched and returns false. A missing file yields
	 * empty maps and true.
	 */
	private boolean loadConfig() {
		final HashMap<String, String> primary = new HashMap<String, String>();
		final HashMap<String, String> secondary = new HashMap<String, String>();
		try {
			final File secondaryConfFile = new File(FexApplication.getContext().getFilesDir(), "Gdrive.cfg");
			if (secondaryConfFile.exists()) {
				final DataInputStream input = new DataInputStream(new FileInputStream(secondaryConfFile));
				try {
					final BufferedReader secondaryReader = new BufferedReader(new InputStreamReader(input));
					for (String line; (line = secondaryReader.readLine()) != null; ) {
						final String[] vs = line.split("#####", -1);
						// The -1 limit keeps trailing empty strings, so "k#####v#####" gives three
						// parts. A value containing "#####" breaks the count.
						if (vs.length == 3) {
							primary.put(vs[0], vs[1]);
							secondary.put(vs[0], vs[2]);
						}
					}
				} finally {
					input.close();
				}
			}
			primaryValues.clear();
			primaryValues.putAll(primary);
			secondaryValues.clear();
			secondaryValues.putAll(secondary);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public String getSecondaryValue(String key) {
		synchronized (this) {
			ensureLoaded();
			return secondaryValues.get(key);
		}
	}

	/**
	 * Locking on this is reentrant, so callers that already hold the lock can call this safely.
	 */
	public void ensureLoaded() {
		synchronized (this) {
			if (!loaded) {
				loaded = loadConfig();
			}
		}
	}

	public void setTimestamp(String key, long time) {
		synchronized (this) {
			timestamps.put(key, time);
		}
	}

	public void putSecondaryValue(String key, String value) {
		synchronized (this) {
			ensureLoaded();
			secondaryValues.put(key, value);
		}
	}

	public String getPrimaryValue(String key) {
		synchronized (this) {
			ensureLoaded();
			return primaryValues.get(key);
		}
	}

	/**
	 * Rewrites the whole file from primaryValues. A key with no secondary value is written as the
	 * text "null", which comes back as that string on the next load. Write errors are swallowed.
	 */
	public void saveConfig() {
		synchronized (this) {
			ensureLoaded();
			try {
				final BufferedWriter writer = new BufferedWriter(new FileWriter(new File(FexApplication.getContext().getFilesDir(), "Gdrive.cfg")));
				try {
					final Set<Map.Entry<String, String>> dataSet = primaryValues.entrySet();
					for (Map.Entry<String, String> entry : dataSet) {
						String key = entry.getKey();
						String primary = entry.getValue();
						String secondary = secondaryValues.get(key);
						writer.write(key + "#####" + primary + "#####" + secondary + "\r\n");
					}
					writer.flush();
				} finally {
					writer.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public void putPrimaryValue(String key, String value) {
		synchronized (this) {
			ensureLoaded();
			primaryValues.put(key, value);
		}
	}

	public boolean hasKey(String key) {
		synchronized (this) {
			ensureLoaded();
			return primaryValues.containsKey(key);
		}
	}

	/**
	 * Saves immediately, so the removal persists without a separate saveConfig call.
	 */
	public void removeKey(String key) {
		synchronized (this) {
			ensureLoaded();
			primaryValues.remove(key);
			secondaryValues.remove(key);
			timestamps.remove(key);
			saveConfig();
		}
	}

	/**
	 * Skips ensureLoaded because timestamps are never stored in the file; an unknown key gives 0.
	 */
	public long getTimestamp(String key) {
		Long datetime;
		synchronized (this) {
			datetime = timestamps.get(key);
		}
		if (datetime == null) {
			datetime = Long.valueOf(0);
		}
		return datetime;
	}
}
