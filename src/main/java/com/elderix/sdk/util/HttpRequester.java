/*
 * Sends JSON POSTs and plain GETs over HttpURLConnection, following 301, 302 and 303 redirects by
 * hand for up to ten hops. openConnection turns off automatic redirects, so sendPost and sendGet
 * read the Location header through getRedirectUrl. That method percent-encodes the header,
 * resolves a relative target against the current URL with rebuildUri and resolveUri, and the send
 * method recurses with a higher hop count. Every request sends the instance header map, to which
 * the send methods add their own Accept and Content-Type entries. postWithRetry wraps sendPost in
 * a retry loop whose growing delay lives in an instance field shared by all calls on the object.
 */
package com.elderix.sdk.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class HttpRequester {

	/**
	 * Receives the outcome of postWithRetry: onFailure gets -1, an empty message and a null
	 * throwable, and onResult gets 200 and "{}", never the server's reply.
	 */
	public interface ResponseCallback {
		void onResult(int statusCode, String content);

		void onFailure(int statusCode, String errorMsg, Throwable t);
	}

	private boolean debugLogging = false;
	/**
	 * Read timeout in milliseconds applied to each new connection; the connect timeout is fixed at
	 * 5000 in openConnection.
	 */
	private int readTimeout = 10000;
	/**
	 * Wait before the next POST attempt. It grows by 5000 after each failed attempt up to 180000
	 * and returns to 5000 only after a success, so it carries over between postWithRetry calls.
	 */
	private long retryDelay = 5000;
	/**
	 * Request headers sent with every request; sendPost and sendGet overwrite the Accept and
	 * Content-Type keys in this same map.
	 */
	private Map<String, String> headers = null;

	private static Set<String> reservedEncodings = null;
	private static Pattern unsafePattern = null;

	public HttpRequester(boolean debugLogging, int readTimeout) {
		// Chains with null headers, so the map starts empty.
		this(debugLogging, null);
		this.setReadTimeout(readTimeout);
	}

	public HttpRequester(boolean debugLogging, Map<String, String> headers) {
		this.debugLogging = debugLogging;
		this.headers = new HashMap<String, String>();
		this.addHeaders(headers);
	}

	public void setReadTimeout(int readTimeout) {
		this.readTimeout = readTimeout;
	}

	/**
	 * Leaves a URL that already holds one of the listed escapes untouched apart from spaces,
	 * taking it as encoded; otherwise it escapes each character matched by unsafePattern. Example:
	 * "/a b|c" has no listed escape, so "|" becomes "%7C" and the final pass turns the space into
	 * "%20", giving "/a%20b%7Cc". Null or empty input is returned as is.
	 */
	private static String encodeUrl(String url) throws UnsupportedEncodingException {
		if (url == null || url.length() == 0)
			return url;

		if (reservedEncodings == null) {
			reservedEncodings = new HashSet<String>();
			reservedEncodings.add("%20");
			reservedEncodings.add("%22");
			reservedEncodings.add("%3C");
			reservedEncodings.add("%3E");
			reservedEncodings.add("%25");
			reservedEncodings.add("%7B");
			reservedEncodings.add("%7D");
			reservedEncodings.add("%7C");
			reservedEncodings.add("%5C");
			reservedEncodings.add("%5E");
			reservedEncodings.add("%7E");
			reservedEncodings.add("%5B");
			reservedEncodings.add("%5D");
			reservedEncodings.add("%60");
		}

		boolean containsReservedEncoding = false;

		Iterator<String> iter = reservedEncodings.iterator();

		while (iter.hasNext()) {
			if (url.contains(iter.next())) {
				containsReservedEncoding = true;
				break;
			}
		}

		StringBuffer encodedUrl = new StringBuffer();

		if (!containsReservedEncoding) {
			if (unsafePattern == null)
				unsafePattern = Pattern.compile("\\[|\\]|\\{|\\}|\\||\\<|\\>|\\\\|\\^|\\~|\\`|\\%|\\\"");

			Matcher m = unsafePattern.matcher(url);

			while (m.find()) {
				// URLEncoder output holds only letters, digits, "%" and a few marks, so it carries
				// no "$" or backslash that appendReplacement would read as a group reference.
				m.appendReplacement(encodedUrl,
						URLEncoder.encode(m.group(), "UTF-8"));
			}

			m.appendTail(encodedUrl);

		} else {
			encodedUrl.append(url);
		}

		// Spaces are left out of the pattern and replaced here, so they become "%20" rather than
		// the "+" URLEncoder would produce.
		return encodedUrl.toString().replaceAll(" ", "%20");
	}

	public static String getRedirectUrl(HttpURLConnection conn, String baseUrl) {
		try {
			String newLoc = conn.getHeaderField("Location");
			URI locUri = new URI(encodeUrl(newLoc));

			if (!locUri.isAbsolute()) {
				URI baseUri = new URI(encodeUrl(baseUrl));
				// Drops the fragment and the user info, since rebuildUri builds the authority from
				// host and port alone.
				URI rebuiltBaseUri = rebuildUri(baseUri, true);
				locUri = resolveUri(rebuiltBaseUri, locUri);
				newLoc = locUri.toString();
			}

			return newLoc;

		} catch (Exception ex) {
			return null;
		}
	}

	private HttpURLConnection openConnection(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(readTimeout);
		conn.setRequestMethod(method);
		// Redirects are followed by the send methods, so each hop is counted and the POST body is
		// sent again.
		conn.setInstanceFollowRedirects(false);
		return conn;
	}

	/**
	 * Collapses "." and ".." segments, skipping the work unless the path contains "/.". Example:
	 * "/a/b/../c/./d" splits into "", a, b, .., c, ., d; the stack ends as a, c, d, and the path
	 * becomes "/a/c/d". Empty segments are dropped too, so a trailing slash is lost, and a ".."
	 * with nothing left to pop is ignored.
	 */
	private static URI removeDotSegments(URI uri) {
		String path = uri.getPath();
		if (path == null || path.indexOf("/.") == -1) {
			return uri;
		}
		String[] inputSegments = path.split("/");
		Stack<String> outputSegments = new Stack<String>();
		for (int i = 0; i < inputSegments.length; i++) {
			if ((inputSegments[i].length() == 0) || (".".equals(inputSegments[i]))) {
				// Do nothing
			} else if ("..".equals(inputSegments[i])) {
				if (!outputSegments.isEmpty()) {
					outputSegments.pop();
				}
			} else {
				outputSegments.push(inputSegments[i]);
			}
		}
		StringBuilder outputBuffer = new StringBuilder();
		for (String outputSegment : outputSegments) {
			outputBuffer.append('/').append(outputSegment);
		}
		try {
			return new URI(uri.getScheme(), uri.getAuthority(), outputBuffer.toString(), uri.getQuery(),
					uri.getFragment());
		} catch (URISyntaxException ex) {
			throw new IllegalArgumentException(ex);
		}
	}

	private static URI resolveUri(final URI baseURI, final URI reference) {
		if (baseURI == null) {
			throw new IllegalArgumentException("Base URI may nor be null");
		}
		if (reference == null) {
			throw new IllegalArgumentException("Reference URI may nor be null");
		}
		String s = reference.toString();

		if (s.startsWith("?")) {
			String baseUri = baseURI.toString();
			if (baseUri.indexOf('?') > -1) {
				baseUri = baseUri.substring(0, baseUri.indexOf('?'));
			}
			return URI.create((baseUri + reference.toString()));
		}
		boolean emptyReference = s.length() == 0;

		// An empty reference resolves "#" and is then cut at "#", so the result is the base
		// without its fragment.
		if (emptyReference) {
			URI originalReference = URI.create("#");
			URI empty = baseURI.resolve(originalReference);
			s = empty.toString();
			s = s.substring(0, s.indexOf('#'));
			return removeDotSegments(URI.create(s));
		}

		return removeDotSegments(baseURI.resolve(reference));
	}

	private static URI rebuildUri(
			final URI uri,
			boolean dropFragment) throws URISyntaxException {
		if (uri == null) {
			throw new IllegalArgumentException("URI may nor be null");
		}
		String scheme = uri.getScheme();
		String host = uri.getHost();
		int port = uri.getPort();
		String path = uri.getRawPath();
		String query = uri.getRawQuery();
		String fragment = dropFragment ? null : uri.getRawFragment();

		StringBuilder buffer = new StringBuilder();
		if (host != null) {
			if (scheme != null) {
				buffer.append(scheme).append("://");
			}
			buffer.append(host);
			if (port > 0) {
				buffer.append(':').append(port);
			}
		}

		if (path == null || !path.startsWith("/")) {
			buffer.append('/');
		}
		if (path != null) {
			buffer.append(path);
		}
		if (query != null) {
			buffer.append('?').append(query);
		}
		if (fragment != null) {
			buffer.append('#').append(fragment);
		}

		return new URI(buffer.toString());
	}

	private void closeQuietly(BufferedReader reader, HttpURLConnection conn) {
		if (reader != null) {
			try {
				reader.close();
			} catch (Throwable t) {
			}
		}
		disconnectQuietly(conn);
	}

	private void enableIo(HttpURLConnection conn) {
		conn.setDoOutput(true);
		conn.setDoInput(true);
	}

	private void writeBody(
			HttpURLConnection conn,
			JSONObject body) throws IOException {
		// getOutputStream opens the connection, so enableIo and applyHeaders must run before this.
		// The body goes out as the UTF-8 bytes of the JSON text.
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.flush();
		out.close();
	}

	public static void applyHeaders(Map<String, String> headers, HttpURLConnection conn) {
		if (headers == null || conn == null)
			return;

		for (Map.Entry<String, String> entry : headers.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			conn.setRequestProperty(key, value);
		}
	}

	/**
	 * Returns true only for a 2xx reply. It returns false at ten hops, on a redirect without a
	 * usable Location, or on any throwable. A redirect sends the same body again as a POST to the
	 * new URL.
	 */
	private boolean sendPost(final String url, final JSONObject data, int redirectCount) {
		HttpURLConnection conn = null;

		try {
			if (debugLogging)
				Logger.logWarning("URL[%s] redirectCount[%d]", url, redirectCount);

			if (redirectCount >= 10)
				return false;

			conn = openConnection(url, "POST");
			headers.put("Accept", "*/*");
			headers.put("Content-Type", "application/json");

			enableIo(conn);
			applyHeaders(headers, conn);

			writeBody(conn, data);

			int responseCode = conn.getResponseCode();

			if (isRedirect(responseCode)) {
				String redirectUrl = getRedirectUrl(conn, url);
				if (redirectUrl != null)
					return sendPost(redirectUrl, data, redirectCount + 1);
				else
					return false;
			}

			return isSuccess(responseCode);
		} catch (Throwable t) {
			return false;
		} finally {
			// Disconnects on every exit path, including the recursive redirect return, which runs
			// after the deeper request has closed its own connection.
			closeQuietly(null, conn);
		}
	}

	private void disconnectQuietly(HttpURLConnection conn) {
		if (conn != null) {
			try {
				conn.disconnect();
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Only 301, 302 and 303 count; other 3xx codes fall through to isSuccess and are reported as
	 * failures.
	 */
	private boolean isRedirect(int responseCode) {
		return responseCode != HttpURLConnection.HTTP_OK && (
				responseCode == HttpURLConnection.HTTP_MOVED_TEMP
						|| responseCode == HttpURLConnection.HTTP_MOVED_PERM
						|| responseCode == HttpURLConnection.HTTP_SEE_OTHER);
	}

	private boolean isSuccess(int responseCode) {
		return HttpURLConnection.HTTP_OK <= responseCode && responseCode < 300;
	}

	public void addHeaders(Map<String, String> headers) {
		if (headers == null)
			return;

		this.headers.putAll(headers);
	}

	/**
	 * Follows redirects like sendPost, but also returns true for a 400 reply and for a redirect
	 * whose Location cannot be used. Other replies and thrown errors give false, with thrown
	 * errors logged first.
	 */
	public boolean sendGet(final String url, int redirectCount) {
		HttpURLConnection conn = null;
		boolean ret = false;

		// Checked before the try, so reaching ten hops returns without logging or opening a
		// connection.
		if (redirectCount >= 10)
			return false;

		try {
			conn = openConnection(url, "GET");
			headers.put("Accept", "*/*");
			applyHeaders(headers, conn);
			conn.connect();

			int responseCode = conn.getResponseCode();

			if (isRedirect(responseCode)) {
				String redirectUrl = getRedirectUrl(conn, url);
				if (redirectUrl != null)
					return sendGet(redirectUrl, redirectCount + 1);
				else
					return true;
			}

			if (isSuccess(responseCode))
				return true;

			else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
				return true;
			}

		} catch (Throwable e) {
			Logger.logException(e);

		} finally {
			closeQuietly(null, conn);
		}

		return ret;
	}

	/**
	 * @param url
	 * @param data
	 *            JSON format
	 * @param callback
	 * @param retry
	 * @return
	 */
	public boolean postWithRetry(
			final String url,
			final JSONObject data,
			final ResponseCallback callback,
			int retry) {
		boolean ret = false;

		// retry is the number of extra attempts, so retry 2 allows three. When all three fail, the
		// waits are 5, 10 and 15 seconds, with a wait also following the last attempt, and
		// retryDelay is left at 20000.
		while (retry >= 0) {
			ret = sendPost(url, data, 0);

			if (ret)
				break;

			retry--;

			try {
				Thread.sleep(retryDelay);

			} catch (Exception ignored) {
				if (debugLogging)
					Logger.logException(ignored);
				Thread.currentThread().interrupt();
				break;
			}

			retryDelay += 5000;

			/** maximum 3 minutes between retries */
			if (retryDelay > 180000)
				retryDelay = 180000;
		}

		if (ret)
			retryDelay = 5000;

		if (callback != null) {
			if (!ret)
				callback.onFailure(-1, "", null);
			else
				callback.onResult(HttpURLConnection.HTTP_OK, "{}");
		}

		return ret;
	}
}
