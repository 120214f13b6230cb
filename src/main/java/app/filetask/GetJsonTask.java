/*
 * Runs one GET request whose body is expected to be JSON, without following redirects, and reports
 * the result through the callback. The constructor builds the URL and copies the headers. run()
 * adds Accept and gzip headers, reads the body only on HTTP 200 and parses it. The finally block
 * then closes the streams and calls either onSuccess or onError with the status code.
 */
package app.filetask;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.HttpRequester;
import com.elderix.sdk.config.AppConfig;


import app.filetask.HttpTaskRunner.JsonCallback;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class GetJsonTask implements Runnable {

	final String url;
	final JsonCallback callback;
	final Map<String, String> headers;
	
	public GetJsonTask(String baseUrl, String param, JsonCallback callback, Map<String, String> headers) {
		// A null param means baseUrl is used alone; any other param is appended as is, with no
		// separator.
		this.url = baseUrl + (param == null ? "" : param);
		this.callback = callback;
		// The headers are copied so that the puts in run() never touch the caller's map, which for
		// HttpTaskRunner is its shared cached defaults.
		this.headers = new HashMap<String, String>();
		if (headers != null) this.headers.putAll(headers);
	}
	
	@Override
	public void run() {
		HttpURLConnection conn = null;
		InputStream is = null;
		int code = -1;
		JSONObject json = null;
		
		String tempUrl = url;
		try {
			URL mUrl = new URL(tempUrl);
			if (AppConfig.developMode) {
				Logger.logDebug("HTTP_GET[%s]", new Object[]{tempUrl});
			}
			
			conn = (HttpURLConnection)mUrl.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setRequestMethod("GET");
			// A 3xx response is not followed; it reaches onError with that code.
			conn.setInstanceFollowRedirects(false);
			headers.put("Accept", "application/json");
			headers.put("Accept-Encoding", "gzip");
			HttpRequester.applyHeaders(headers, conn);
			conn.connect();
			code = conn.getResponseCode();
			
			if (code == HttpURLConnection.HTTP_OK) {
				String encoding = conn.getContentEncoding();
				StringBuilder result = new StringBuilder();
				BufferedReader reader = null;
				// The gzip check is case-insensitive. The gzip path decodes as UTF-8, while the
				// plain path uses the platform default charset.
				if (encoding != null && encoding.toLowerCase().indexOf("gzip") != -1) {
					is = new com.elderix.sdk.scheduler.MultiMemberGzipInputStream(conn.getInputStream());
					reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				} else {
					reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				}
				String line = null;
				// readLine strips line breaks, so the lines are joined without separators. JSON
				// parsing tolerates this.
				while((line = reader.readLine()) != null) {
					result.append(line);
				}
				json = new JSONObject(result.toString());
			}
			
		} catch (Throwable t) {
			// failures are reported to the callback as an error code
		} finally {
			if (is != null) try { is.close(); } catch(Throwable t) {}
			if (conn != null) try { conn.disconnect(); } catch(Throwable t) {}
			
			// code stays -1 when the failure happens before a response, such as a bad URL or a
			// failed connect. A 200 whose body does not parse as JSON also ends in onError(200).
			if (code == HttpURLConnection.HTTP_OK && json != null) {
				callback.onSuccess(json);
			} else {
				callback.onError(code);
			}
		}
	}
}
