package app.filetask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Escapes a user name or password for the user part of an smb:// URL.
 */
public class SmbUrlCodec {

	public static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
