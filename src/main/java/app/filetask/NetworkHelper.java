/*
 * Static helpers and cached network state for the DLNA features. refreshNetwork reads the Wi-Fi
 * SSID and IPv4 address into static fields and records connectivity. The getters only return those
 * cached values, so they give null or false until a refresh has run. The other methods build the
 * device name, query strings and renderer UDN, and encode or parse URLs and queries.
 */
package app.filetask;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.pelvorix.android.pop.FexApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jupnp.model.types.UDN;

public class NetworkHelper {
	/**
	 * Stays false until refreshNetwork has run at least once.
	 */
	private static boolean networkAvailable = false;

	private static String localIp;
	private static String wifiSsid;

	public static String getDeviceName() {
		StringBuilder s = new StringBuilder();
		s.append(Build.MODEL).append("@").append("ES").append("(").append(NetworkHelper.getLocalIp())
				.append(")");

		return s.toString();
	}

	public static String ipToString(int intIp) {
		String ip = String.format("%d.%d.%d.%d", (intIp & 0xff), (intIp >> 8 & 0xff), (intIp >> 16 & 0xff),
				(intIp >> 24 & 0xff));
		return ip;
	}

	public static String buildDeviceQuery(int isEsDevice, String udn) {
		StringBuilder s = new StringBuilder();
		// (1, "uuid:x") gives "is_es_device=1&device_udn=uuid:x"; the udn is not encoded.
		s.append("is_es_device").append("=").append("" + isEsDevice).append("&")
				.append("device_udn").append("=").append(udn);
		return s.toString();
	}

	public static String encodeUrl(String url) {
		// Slashes, '?', ':' and '@' are left as they are, so a full URL keeps its structure while
		// other characters are percent-encoded.
		return Uri.encode(url, "/?:@");
	}

	public static String decodeUrl(String url) {
		return Uri.decode(url);
	}

	public static UDN getRendererUdn() {
		// jUPnP's uniqueSystemIdentifier refuses Android; the same salted hash over this device's id.
		String id = Settings.Secure.getString(FexApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
		// nameUUIDFromBytes makes an MD5-based UUID, so the same ANDROID_ID always gives the same
		// renderer UDN.
		return new UDN(UUID.nameUUIDFromBytes(("ESFileRender" + id).getBytes()));
	}

	public static void refreshNetwork(Context context, boolean force) {
		// A cached IP skips the work unless force is set; while localIp is null, each call
		// retries.
		if (localIp != null && !force) {
			return;
		}

		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo winfo = wifi.getConnectionInfo();

			if (winfo != null) {
				String s = winfo.getSSID();
				int start = s.indexOf("\"");
				int end = s.lastIndexOf("\"");
				// the SSID is only taken when it comes in quotes
				if (start == 0 && end != -1) {
					// An unquoted SSID leaves wifiSsid at its previous value.
					wifiSsid = s.substring(1, end);
				}

				localIp = ipToString(winfo.getIpAddress());
			} else {
				localIp = null;
				wifiSsid = "UNKNOWN";
			}

		} catch (Exception e) {
			// Any failure, such as a missing Wi-Fi service, resets the IP to null and the SSID to
			// "UNKNOWN"; connectivity is still checked afterwards.
			e.printStackTrace();
			localIp = null;
			wifiSsid = "UNKNOWN";
		}
		networkAvailable = checkNetwork(context);
	}

	public static boolean checkNetwork(Context context) {
		if (context == null)
			return false;

		try {
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info == null){
				return false;
			}

			// An active network that reports itself unavailable gives false.
			if (info.isAvailable())
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static String getLocalIp() {
		return localIp;
	}

	public static String getWifiSsid() {
		return wifiSsid;
	}

	public static Map<String, String> parseQuery(String query) {
		if (query == null)
			return null;

		Map<String, String> map = new HashMap<String, String>();
		// "a=1&b&c=x=y" gives {a="1", b="", c="x"}; a later duplicate key overwrites an earlier
		// one, and "" gives a single empty key.
		String [] vars = query.split("&");
		if (vars != null) {
			for (int i = 0; i < vars.length; i++) {
				String [] entry = vars[i].split("=");
				map.put(entry[0], entry.length > 1 ? entry[1] : "");
			}
		}

		return map;
	}

	public static boolean isNetworkAvailable() {
		return networkAvailable;
	}
}
