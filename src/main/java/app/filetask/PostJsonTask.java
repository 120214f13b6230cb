/*
 * Sends a JSON body with POST and parses a JSON reply, reporting one outcome through the callback.
 * Headers are copied, then Content-Type and Accept are set on top of them. Redirects are not
 * followed. Only an HTTP 200 with a body that parses as JSON reaches onSuccess; every other case,
 * including exceptions, reaches onError with the status code, or -1 if no response arrived.
 */
package app.filetask;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.HttpRequester;
import com.elderix.sdk.config.AppConfig;


import app.filetask.HttpTaskRunner.JsonCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class PostJsonTask implements Runnable {

	public final String url;
	public final JSONObject body;
	public final JsonCallback callback;
	public final Map<String, String> headers;

	public PostJsonTask(String url, JSONObject body, JsonCallback callback, Map<String, String> headers) {
		this.url = url;
		this.body = body;
		this.callback = callback;
		this.headers = new HashMap<String, String>();
		// The headers are copied so that the puts in run() leave the caller's map unchanged.
		if (headers != null) this.headers.putAll(headers);
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		int code = -1;
		JSONObject result = null;

		try {
			URL postUrl = new URL(url);
			if (AppConfig.developMode) {
				Logger.logDebug("HTTP_POST[%s]", new Object[]{url});
			}

			conn = (HttpURLConnection)postUrl.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setRequestMethod("POST");
			conn.setInstanceFollowRedirects(false);
			conn.setDoOutput(true);
			conn.setDoInput(true);

			headers.put("Content-Type", "application/json");
			headers.put("Accept", "*/*");
			HttpRequester.applyHeaders(headers, conn);
			
			// The body is written as UTF-8 before the response is read. A null body throws here,
			// which is caught and ends in onError(-1).
			conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
			conn.connect();
			
			code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = null;
				// The reply is decoded with the platform default charset, with no gzip handling,
				// since this request sets no Accept-Encoding.
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                result = new JSONObject(sb.toString());
			}

		} catch (Throwable t) {
			// failures are reported to the callback as an error code
		} finally {
			if (conn != null) try { conn.disconnect(); } catch(Throwable t) {}

			// Other 2xx codes, and a 200 with an unparseable body, both go to onError.
			if (code == HttpURLConnection.HTTP_OK && result != null) {
				callback.onSuccess(result);
			} else {
				callback.onError(code);
			}
		}
	}
}
