/*
 * Downloads one URL on a worker thread, either to disk through a ".tmp" sibling that is renamed
 * onto the target on success, or into memory for getContent. The caller configures the instance
 * before start or resume. download opens an HttpURLConnection, continues a non-empty .tmp with a
 * Range request, and reports to DownloadListener from the worker and from a one-second progress
 * ticker thread. cancel sets a volatile flag that the worker checks between steps, and finished
 * stops the ticker.
 */
package com.pelvorix.android.util;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpDownloader {
	/**
	 * Callbacks run on background threads: started after connecting, then periodic progress, then
	 * completed or error.
	 */
	public interface DownloadListener
	{
		void downloadStarted(Object token);
		void downloadCompleted(Object token);
		void downloadError(Object token, Throwable error);
		void downloadProgress(Object token, long total, long current);
	}
	private final int CONNECT_TIMEOUT = 20000;
	private final int READ_TIMEOUT = 60000;
	
	/**
	 * MODE_FILE writes to disk only when setPath was called; MODE_MEMORY keeps the body for
	 * getContent.
	 */
	public final int MODE_FILE = 0; 
	public final int MODE_MEMORY = 1; 
	public int mode = MODE_FILE;
	private final String TEMP_SUFFIX = ".tmp"; 
	private String content = null;
	private String url = null;
	private String path = null;
	private DownloadListener listener = null;
	/**
	 * Stays -1 until a Content-Length arrives, and then includes bytes already on disk when
	 * resuming.
	 */
	private long totalLength = -1;
	private long downloadedLength = 0;
	private Object callbackToken = null;
	private Thread worker = null;
	private volatile boolean cancelled = false;
	public Object data = null;
	public Object extra = null;
	private byte[] postData = null;
	private boolean resumeEnabled = true;
	private volatile boolean finished = false;
	private String method = "GET";	
	/**
	 * Flat pairs: even indexes hold names and odd indexes hold values, each turned into a string
	 * by concatenation.
	 */
	private Object[] headers = null;
	
	public HttpDownloader(String url)
	{
		this.url = url;
		
		// sslConfigured is static and set first, so only the first instance in the process
		// installs the default HttpsURLConnection socket factory, and a failure is not retried.
		if (!sslConfigured) {
			sslConfigured = true;
			
			try {
				SSLContext context = SSLContext.getInstance("SSL");
				context.init(null, null, new SecureRandom());
				HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			} catch (Exception e) {
	            e.printStackTrace();
	        }
		}
	}

	private static boolean sslConfigured = false;
	
	private void startThread()
	{
		worker = new Thread() {
		    public void run() {
		    	download();
		    }
		};
		worker.setName("HttpDownloader");
		worker.start();
	}

	private void download()
	{
		InputStream in = null;
		RandomAccessFile out = null;
		HttpURLConnection conn = null;
		try {
			// Keeps the listed punctuation and % unescaped so existing escapes survive. If a query
			// exists and contains no "http", FileUtils.encodeUrl rebuilds the URL instead.
			URL newUrl = new URL(Uri.encode(url, "@#&=*+-_.,:!?()/~'%"));
			String query = newUrl.getQuery();
			if (query != null && !query.toLowerCase().contains("http"))
			{
				newUrl = new URL(FileUtils.encodeUrl(url));
			}
			File tempFile = null;
			if (mode == MODE_FILE && path != null)
			{
				tempFile = new File(path + TEMP_SUFFIX);
			}
			conn = (HttpURLConnection) newUrl.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod(method);
			
			// Resumes only from a non-empty .tmp. For example, a 4096-byte .tmp sends "Range:
			// bytes=4096-" and writing continues at offset 4096.
			if (resumeEnabled && mode == MODE_FILE && tempFile != null && tempFile.length() > 0) {
				// queue up properties needed for resuming.
				downloadedLength = tempFile.length();	
				conn.setRequestProperty("Range", "bytes=" + downloadedLength + "-");	
			} else {
				downloadedLength = 0;
			}
			
			if (headers != null)
			{
				for(int i = 0; i < headers.length; i += 2)
				{
					conn.setRequestProperty(headers[i + 0] + "", headers[i + 1] + "");
				}
			}
			conn.setRequestProperty("Cache-Control", "no-cache");
			conn.setRequestProperty("Pragma", "no-cache");
			conn.setRequestProperty("Accept-Encoding", "identity");
			if (method.equalsIgnoreCase("POST"))
			{
				conn.setDoOutput(true);
				if (postData != null)
				{
					OutputStream os = conn.getOutputStream();
					os.write(postData);
					os.flush();
					os.close();
				}
			}
			conn.connect();
			// A server that ignores Range answers with something other than 206 and sends the
			// whole body, so counting restarts and the .tmp is recreated empty below.
			if (downloadedLength > 0
					&& conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				// reset, count from 0
				downloadedLength = 0;
			}
			if (listener != null) {
				listener.downloadStarted(callbackToken);
			}
			
			if (downloadedLength == 0 && tempFile != null) {
				tempFile.delete();
				tempFile.createNewFile();
			}
			if (tempFile != null) {
				out = new RandomAccessFile(tempFile, "rw");
				out.seek(downloadedLength);
			}
			
			if (cancelled) {
				if (listener != null) {
					listener.downloadError(callbackToken, new Exception("UserCannelled"));
				}
				return;
			}

			boolean chunked = false;
			// Without Content-Length only a chunked body is accepted. With it, 6000 remaining
			// bytes after 4096 on disk give totalLength 10096.
			int contentLenth = conn.getContentLength();
			if (contentLenth < 0) {
				chunked = "chunked".equals(conn.getHeaderField("Transfer-Encoding"));
				if (!chunked) {
					if (listener != null) {
						listener.downloadError(callbackToken, new Exception("error"));
					}
					return;
				}
			} else {
				totalLength = contentLenth + downloadedLength;
			}

			in = conn.getInputStream();
			
			byte [] buf = null;
			// Memory mode with a known length sizes buf to the whole body so that reads append at
			// offset; otherwise one 16384-byte buffer is reused.
			if (mode == MODE_MEMORY) {
				if (totalLength > 0)
					buf = new byte[(int)totalLength]; 
				else
					buf = new byte[16384]; 					
			}
			else
				buf = new byte[16384];
			int length = 0;
			ByteArrayOutputStream baos = null;
			
			if (listener != null) {
				listener.downloadProgress(callbackToken, totalLength, downloadedLength);
			}
			finished = false;
			
			// Reports progress once a second until finished is true, reading the counters without
			// locking.
			new Thread() {
				int interval = 1000;
				public void run()
				{
					while(!finished)
					{
						try {
							sleep(interval);
						}
						catch(Exception e) {}
						if (!finished && listener != null)
						{
							listener.downloadProgress(callbackToken, totalLength, downloadedLength);
						}
					}
				}
			}.start();

			// Chunked data goes to the file or into a growing stream whose bytes replace buf for
			// the in-memory case.
			if (chunked) {
				if (out == null)
					baos = new ByteArrayOutputStream();
				while ((length = in.read(buf)) > 0)
				{
					if (cancelled)
						break;
					else if (out != null)
						out.write(buf, 0, length);
					else
						baos.write(buf, 0, length);
					downloadedLength += length;
				}
				if (out == null)
					buf = baos.toByteArray();
			} else {
				// File mode writes each read from the start of buf, while memory mode advances
				// offset; a full buf asks read for 0 bytes, which ends the loop.
				int offset = 0;
				while ((length = in.read(buf, offset, buf.length-offset)) > 0) {					
					if (downloadedLength >= totalLength || cancelled) {
						break;
					}
					
					if (out != null) {						
						out.write(buf, 0, length);
						offset = 0;
					}
					else
						offset += length;
					downloadedLength += length;
				}
			}

			// download finished
			finished = true;
			
			if (cancelled)
			{
				if (listener != null) {
					listener.downloadError(callbackToken, new Exception("UserCannelled"));
				}				
				return;
			}
			// A status of 300 or above reports an error and leaves the .tmp unrenamed.
			int rc = conn.getResponseCode();
			if (rc >= 300) {
				if (listener != null) {
					listener.downloadError(callbackToken, new Exception(
							"error"));
				}
			} else {
				if (mode == MODE_MEMORY)
				{
					// Decoded with the platform default charset.
					content = new String(buf);
				}
				if (out != null)
				{
					// Closed before the rename, and set to null so finally does not close it
					// again.
					out.close();
					out = null;
					finishTempFile();
				}				
				if (listener != null) {
					listener.downloadCompleted(callbackToken);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			if (listener != null) {
				listener.downloadError(callbackToken, e);
			}
		} finally {
			// Repeated here so that the ticker also stops after early returns and exceptions.
			finished = true;
			// errors while closing are ignored
			try {
				
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			}
			catch (Exception err) {}
			if (conn != null)
				conn.disconnect();
		}
	}
	/**
	 * Deletes any existing file at path, then renames the .tmp onto it; exceptions are swallowed.
	 */
	private void finishTempFile() {
		try {
			File sourceFile = new File(path);
			if (sourceFile.exists()) {
				sourceFile.delete();
			}
			File tempFile = new File(path + TEMP_SUFFIX);
			tempFile.renameTo(sourceFile);
		} catch (Exception e) {
			
		}
	}
	
	public long getDownloadedLength() {
		return downloadedLength;
	}

	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void setCallbackToken(Object callbackToken) {
		this.callbackToken = callbackToken;
	}
	
	/**
	 * Creates the parent directories now so the .tmp can be created later; failures are ignored.
	 */
	public void setPath(String path) {
		try {
			new File(FileUtils.getParentPath(path)).mkdirs();
		}
		catch(Exception e) {}
		this.path = path;
	}

	public void setPostData(byte[] data)
	{
		this.postData = data;
	}

	public void setHeaders(Object[] headers)
	{
		this.headers = headers;
	}

	/**
	 * Only signals; the worker stops at its next check. Waits up to 1 s, and the exception when no
	 * worker was started is swallowed.
	 */
	public void cancel()
	{
		cancelled = true;
		try {
			worker.join(1000);
		}
		catch(Exception e) {}
	}

	/**
	 * download still resumes from a non-empty .tmp, because it rereads the file length.
	 */
	public void start()
	{
		downloadedLength = 0;
		startThread();
	}
	
	public String getContent() {
		return content;
	}
	
	public String getPath() {
		return path;
	}

	/**
	 * Unlike start, keeps downloadedLength and leaves cancelled as it is, and the worker thread
	 * gets no name.
	 */
	public void resume() {
		if (downloadedLength == 0)
		{
			File f = new File(path + TEMP_SUFFIX);
			downloadedLength = f.length();
		}
		
		worker = new Thread() {
		    public void run() {
		    	download();
		    }
		};
		worker.start();
	}

	public long getTotalLength() {
		return totalLength;
	}
	
	/**
	 * Removes only the final file, not a leftover .tmp.
	 */
	public void deleteFile() {
		File f = new File(path);
		f.delete();
	}

	public void setPost()
	{
		method = "POST";
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
