package app.filetask;

import android.content.Context;

import com.dianxinos.DXStatService.stat.StatConfig;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Posts form pairs (name, separator, value; joined by '&') to the stats server or a given address.
 */
public class FormPostClient {
	private final Context context;

	public FormPostClient(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Posts to the stats server with the query; null when it cannot be reached.
	 */
	public FormPostResponse request(String separator, List<NameValuePair> pairs, String query) {
		return post(separator, pairs, StatConfig.getServerUrl(context) + "?" + query);
	}

	public FormPostResponse post(String separator, List<NameValuePair> pairs, String url) {
		StringBuilder form = new StringBuilder();
		HttpURLConnection conn = null;
		try {
			for (NameValuePair pair : pairs) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append(separator)
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0; ) {
					body.write(buf, 0, n);
				}
				in.close();
			}
			return new FormPostResponse(code, body.toString("UTF-8"));
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
