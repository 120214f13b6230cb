package com.pelvorix.fs.impl.adb;

import android.provider.Settings;

import app.filetask.FtpFileEntry;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.FileUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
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

	/**
	 * Whether the peer of an adb://host[:port]/ path answers on its port (adb's 5555 when none is
	 * given) within three seconds.
	 */
	public static boolean isDeviceConnected(String adbPath) {
		String hostPort = FileUtils.getHostAndPort(adbPath);
		int colon = hostPort.lastIndexOf(':');
		int port = colon < 0 ? 5555 : Integer.parseInt(hostPort.substring(colon + 1));
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(FileUtils.getHost(adbPath), port), 3000);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * ADB connections need the device's USB debugging turned on.
	 */
	public static boolean isAvailable() {
		return Settings.Global.getInt(FexApplication.getInstance().getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
	}
}
