package com.pelvorix.fs.impl.local;

import android.content.Context;

import com.pelvorix.android.pop.FexApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Root access through the device's root shell, which the setting "shell" of the "root"
 * preferences names ("su" unless set). The mounts are read as flat name/path/mode triples: the
 * mounted device, its mount point and "ro" or "rw".
 */
public class RootHelper {
	private static Boolean rooted;

	private static String getShell() {
		return FexApplication.getInstance().getSharedPreferences("root", Context.MODE_PRIVATE).getString("shell", "su");
	}

	// Runs the commands in the root shell; false when it cannot be started or a command fails.
	private static boolean run(String... commands) {
		try {
			Process process = new ProcessBuilder(getShell()).redirectErrorStream(true).start();
			Writer in = new OutputStreamWriter(process.getOutputStream());
			in.write("r=0\n");
			for (String command : commands) {
				in.write(command + " || r=1\n");
			}
			in.write("exit $r\n");
			in.close();
			BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
			while (out.readLine() != null) {
			}
			return process.waitFor() == 0;
		} catch (IOException e) {
			return false;
		} catch (InterruptedException e) {
			return false;
		}
	}

	/**
	 * Whether the root shell answers; recheck asks it again instead of using the last answer.
	 */
	public static synchronized boolean acquireRoot(Context context, boolean recheck) {
		if (rooted == null || recheck) {
			rooted = run("id");
		}
		return rooted;
	}

	// The mounts of block devices, from /proc/mounts.
	public static String[] getMounts() {
		List<String> mounts = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					String[] fields = line.split(" ");
					if (fields.length >= 4 && fields[0].startsWith("/dev/")) {
						mounts.add(fields[0]);
						mounts.add(fields[1]);
						mounts.add(("," + fields[3] + ",").contains(",ro,") ? "ro" : "rw");
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			return null;
		}
		return mounts.toArray(new String[mounts.size()]);
	}

	// The triples as one setting value, fields separated by ';'.
	public static String join(String[] values) {
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			joined.append(i == 0 ? "" : ";").append(values[i]);
		}
		return joined.toString();
	}

	/**
	 * Mounts each name/path/mode triple again in its mode.
	 */
	public static void remount(String[] triples) throws IOException {
		String[] commands = new String[triples.length / 3];
		for (int i = 0; i < commands.length; i++) {
			commands[i] = "mount -o remount," + triples[i * 3 + 2] + " " + triples[i * 3] + " " + triples[i * 3 + 1];
		}
		if (!run(commands)) {
			throw new IOException("remount failed");
		}
	}
}
