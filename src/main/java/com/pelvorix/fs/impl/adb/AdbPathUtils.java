package com.pelvorix.fs.impl.adb;

import app.filetask.FtpFileEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * Paths of a peer device reached over ADB. The peer serves its files through an FTP service on a
 * port that adb forwards to this machine, so adb://host:port/path stands for
 * ftp://adb:password@host:port/path; the password is the one its Info carried.
 */
public class AdbPathUtils {

	/**
	 * One file or folder that the peer announced.
	 */
	public static class Info {
		public String name;
		public String displayName;
		public long size;
		public long lastModified;
		public String password;
		public int port;
	}

	private static final Map<Integer, String> passwords = new HashMap<Integer, String>();

	/**
	 * The FTP URL of the peer's file.
	 */
	public static String resolvePath(Info info) {
		synchronized (passwords) {
			passwords.put(info.port, info.password);
		}
		return toFtpPath("adb://localhost:" + info.port + "/" + info.name);
	}

	/**
	 * The adb:// path of a file listed from the peer's FTP service.
	 */
	public static String resolvePath(FtpFileEntry file) {
		String path = file.getPath();
		return "adb://" + path.substring(path.lastIndexOf('@', path.indexOf('/', "ftp://".length())) + 1);
	}

	public static String toFtpPath(String adbPath) {
		String rest = adbPath.substring("adb://".length());
		String hostPort = rest.indexOf('/') < 0 ? rest : rest.substring(0, rest.indexOf('/'));
		String password;
		synchronized (passwords) {
			password = passwords.get(Integer.parseInt(hostPort.substring(hostPort.indexOf(':') + 1)));
		}
		return "ftp://adb" + (password != null ? ":" + password : "") + "@" + rest;
	}

	/**
	 * Forgets the peers.
	 */
	public static void release() {
		synchronized (passwords) {
			passwords.clear();
		}
	}
}
