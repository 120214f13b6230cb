/*
 * Runs a GET request for a text body, following 301, 302 and 303 redirects by hand, and reports
 * the result once through the callback. Each hop closes the previous connection and opens a new
 * one with the same headers. Any 2xx response ends the loop and its body is read, ungzipped if
 * needed. Any other outcome reaches onError with the last status code, or -1 if no response
 * arrived.
 */
package app.filetask;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.HttpRequester;
import com.elderix.sdk.config.AppConfig;


import app.filetask.HttpTaskRunner.StringCallback;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

class GetStringTask implements Runnable {

	final String url;
	final StringCallback callback;
	final Map<String, String> headers;
	
	public GetStringTask(String url, StringCallback callback, Map<String, String> headers) {
		this.url = url;
		this.callback = callback;
		this.headers = new HashMap<String, String>();
		if (headers != null) this.headers.putAll(headers);
	}
	
	@Override
	public void run() {
		HttpURLConnection conn = null;
		InputStream is = null;
		int code = -1;
		String text = null;
		
		String tempUrl = url;
		// Counts redirect responses seen, and limits the chain length.
		int redirectNum = 0;
		try {
			// redirects (301/302/303) are followed manually, at most 5 times
			while(true) {
				URL mUrl = new URL(tempUrl);
				if (AppConfig.developMode) {
					Logger.logDebug("HTTP_GET[%s]", new Object[]{tempUrl});
				}
				
				// Closes the previous hop's connection before the next one is opened.
				if (conn != null) {
					conn.disconnect();
					conn = null;
				}
				conn = (HttpURLConnection)mUrl.openConnection();
				conn.setConnectTimeout(30 * 1000);
				conn.setReadTimeout(60 * 1000);
				conn.setRequestMethod("GET");
				conn.setInstanceFollowRedirects(false);
				headers.put("Accept", "*/*");
				headers.put("Accept-Encoding", "gzip");
				HttpRequester.applyHeaders(headers, conn);
				conn.connect();
				code = conn.getResponseCode();
				
				// Any 2xx is accepted here, whereas the JSON task requires exactly 200.
				if (code >= 200 && code < 300) {
					break;
				}

				if (code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_SEE_OTHER) {
					// When no target can be found, the loop stops and the 3xx code goes to
					// onError.
					String location = HttpRequester.getRedirectUrl(conn, tempUrl);
					if (location != null) {
						// Pre-increment means the fifth redirect response stops the loop, so four
						// hops are followed. A longer chain ends in onError with that 3xx code.
						if (++redirectNum >= 5) {
							break;
						}
						tempUrl = location;
						continue;
					} else {
						break;
					}
				} else {
					break;
				}
			}
			
			// code is 2xx here only when the loop ended on success.
			if (code >= 200 && code < 300) {
				String encoding = conn.getContentEncoding();
				StringBuilder result = new StringBuilder();
				BufferedReader reader = null;
				if (encoding != null && encoding.toLowerCase().indexOf("gzip") != -1) {
					is = new com.elderix.sdk.scheduler.MultiMemberGzipInputStream(conn.getInputStream());
					reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				} else {
					reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				}
				String line = null;
				while((line = reader.readLine()) != null) {
					result.append(line);
				}
				text = result.toString();
			}
		} catch (Throwable t) {
			// failures are reported to the callback as an error code
		} finally {
			if (is != null) try { is.close(); } catch(Throwable t) {}
			if (conn != null) try { conn.disconnect(); } catch(Throwable t) {}
			
			// Success depends only on text being set, so an empty 2xx body still calls onSuccess
			// with "".
			if (text != null) {
				callback.onSuccess(text);
			} else {
				callback.onError(code);
			}
		}
	}
}
