/*
 * Wraps the Apache HttpClient and a WebView certificate prompt. createHttpClient builds a client,
 * getRedirectLocation uses one for a single GET that does not follow redirects, and shutdownClient
 * then releases that client's connections. getResponseText turns a response body into a string,
 * and showSslErrorDialog lets the user decide whether a WebView continues past a certificate
 * error.
 */
package com.pelvorix.android.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.BaseDialog;

import java.io.IOException;
import java.security.KeyStore;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpClientUtils {

	/**
	 * Returns the Location header of a 3xx reply, or null for any other status, a missing header
	 * or any thrown error. For example, a 302 yields its Location value and a 200 yields null.
	 */
	public static String getRedirectLocation(String url) {
		String redirectURL = null;
		HttpClient client = null;
		
		try {
			client = createHttpClient(null);
			HttpGet httpget = new HttpGet(url);
			
			// Disable redirects
			HttpParams httpParams = new BasicHttpParams();
			// Set on the request, so only this call stops following redirects and execute returns
			// the 3xx response itself.
			httpParams.setParameter(ClientPNames.HANDLE_REDIRECTS, Boolean.FALSE);
			httpget.setParams(httpParams);
			
			HttpResponse response = client.execute(httpget);
	        int statusCode = response.getStatusLine().getStatusCode();
	        if (statusCode >= 300 && statusCode < 400) {
	        	Header h = response.getFirstHeader("Location");
	        	if (h != null)
	        		redirectURL = h.getValue();
	        }
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// shutdownClient accepts null, so this also covers a failure before the client was
			// assigned.
			shutdownClient(client);
		}

		return redirectURL;
	}
	
	/**
	 * Reads the whole entity into memory and decodes it as UTF-8, giving an empty string when no
	 * bytes come back.
	 */
	public static String getResponseText(HttpResponse response) {
		String responseText = "";

		try {
			byte[] bytes = EntityUtils.toByteArray(response.getEntity());
			if (bytes != null) {
				responseText = new String(bytes, "utf-8");
			}
		} catch (IOException e) {
			// sneakyThrow never returns; the throw only satisfies the compiler, and the
			// IOException reaches callers unchecked.
			throw sneakyThrow(e);
		}

		return responseText;
	}

	
	/**
	 * Copies the caller's params instead of changing them, forces HTTP/1.1 and UTF-8, and maps
	 * http to port 80 and https to 443. Any exception during setup falls back to a default
	 * DefaultHttpClient.
	 */
	public static HttpClient createHttpClient(HttpParams params) {
		DefaultHttpClient client;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			SSLSocketFactory socketFactory = new CustomSSLSocketFactory(trustStore);
			socketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			HttpParams theParams = (params == null ? new BasicHttpParams() : params.copy());
			HttpProtocolParams.setVersion(theParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(theParams, HTTP.UTF_8);
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", socketFactory, 443));
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(theParams, schemeRegistry);
			// A timeout of 0 means none, so only then is 30000 ms filled in; a caller's non-zero
			// value is kept.
			if (HttpConnectionParams.getConnectionTimeout(theParams) == 0)
				HttpConnectionParams.setConnectionTimeout(theParams, 30000);
			if (HttpConnectionParams.getSoTimeout(theParams) == 0)
				HttpConnectionParams.setSoTimeout(theParams, 30000);
			client = new DefaultHttpClient(ccm, theParams);
		} catch (Exception e) {
			client = new DefaultHttpClient();
		}
		
		return client;
	}
	
	/**
	 * OK calls handler.proceed and Cancel calls handler.cancel, and each then dismisses the
	 * dialog. Below API 8 it returns without touching the handler.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static void showSslErrorDialog(Context context, WebView browser, final SslErrorHandler handler, SslError error) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			return;
		
		BaseDialog dialog = new BaseDialog.Builder(context).create();

		// Stays on the unknown-error text when error is null or its primary error matches no case.
		int certError = R.string.ssl_unknown_error;
		if (null != error) {
			switch(error.getPrimaryError()) {
			case SslError.SSL_UNTRUSTED: 
				certError = R.string.ssl_untrusted;
				break;
			case SslError.SSL_EXPIRED: 
				certError = R.string.ssl_expired;
				break;
			case SslError.SSL_IDMISMATCH: 
				certError = R.string.ssl_idmismatch;
				break;
			case SslError.SSL_NOTYETVALID: 
				certError = R.string.ssl_notyetvalid;
				break;
			case SslError.SSL_DATE_INVALID:
				certError = R.string.ssl_system_date_wrong;
				break;
			case SslError.SSL_INVALID:
				certError = R.string.ssl_invalid;
				break;
			}
		}
		String message = String.format("%s %s",
				context.getString(certError),
				context.getString(R.string.ssl_error_check));

		dialog.setTitle(R.string.ssl_error_title);
		dialog.setMessage(message);
		dialog.setConfirmButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.proceed();
				dialog.dismiss();
			}
		});
		dialog.setCancelButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.cancel();
				dialog.dismiss();
			}
		});
		// Outside touches do not close the dialog, so one of the two handler-resolving buttons is
		// used.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Shutting down the connection manager closes its pooled connections, so the client is not
	 * reused after this.
	 */
	public static void shutdownClient(HttpClient client) {
		if (null != client && null != client.getConnectionManager()) {
			client.getConnectionManager().shutdown();
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
