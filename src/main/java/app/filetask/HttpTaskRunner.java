/*
 * Queues HTTP tasks on a caller-supplied executor, giving each task the default headers from the
 * config store. The defaults are fetched once, lazily, and cached. Each public method wraps task
 * creation in a lock on this runner, so that lazy fetch happens under the lock. Callbacks run on
 * executor threads, not on the caller's thread.
 */
package app.filetask;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class HttpTaskRunner {
	
	ExecutorService executor = null;
	Map<String, String> headerCache = null;
	com.elderix.sdk.cache.CacheStore config = null;

	public interface JsonCallback {
		void onSuccess(JSONObject json);
		void onError(int errorCode);
	}
	
	public interface StringCallback {
		void onSuccess(String str);
		void onError(int errorCode);
	}
	
	private Map<String, String> getDefaultHeaders() {
		// Read from the config store on first use and reused after that; later changes in the
		// store are not re-read.
		if (headerCache == null) {
			headerCache = config.getHeaders();
		}
		return headerCache;
	}
	
	/**
	 * target is copied last, so its values win on duplicate keys. A null map on either side is
	 * skipped.
	 */
	private Map<String, String> mergeHeaders(Map<String, String> origin, Map<String, String> target) {
		Map<String, String> mergeMap = new HashMap<String, String>();
		if (origin != null) mergeMap.putAll(origin);
		if (target != null) mergeMap.putAll(target);
		return mergeMap;
	}
	
	public HttpTaskRunner(ExecutorService executor, com.elderix.sdk.cache.CacheStore config) {
		this.executor = executor;
		this.config = config;
	}
	
	public void fetchText(String url, StringCallback callback) {
		// The lock guards the lazy initialisation of headerCache against concurrent callers.
		synchronized (this) {
			executor.execute(new GetStringTask(url, callback, getDefaultHeaders()));
		}
	}
	
	public void fetchJson(String baseUrl, String param, JsonCallback callback) {
		synchronized (this) {
			executor.execute(new GetJsonTask(baseUrl, param, callback, getDefaultHeaders()));
		}
	}
	
	public void fetchTextWith(String baseUrl, String param, StringCallback callback, Map<String, String> headers) {
		synchronized (this) {
			// Per-call headers override the defaults. A null param leaves baseUrl unchanged.
			executor.execute(new GetStringTask(baseUrl + (param == null ? "" : param), callback, mergeHeaders(getDefaultHeaders(), headers)));
		}
	}
	
	public void postJson(String url, JSONObject body, JsonCallback callback) {
		synchronized (this) {
			executor.execute(new PostJsonTask(url, body, callback, getDefaultHeaders()));
		}
	}
}
