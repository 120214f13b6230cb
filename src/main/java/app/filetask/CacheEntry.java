/*
 * Holds the state of one asset download: source URL, local path, byte counts, retry budget,
 * readiness and finish flags, an AssetQueue status, and an attached model and listener. Most
 * members are plain accessors. A few values are derived on read: format and kind from the model,
 * file name from the URL, and a File from the path. The nested comparator sorts entries by
 * readiness, status code and age.
 */
package app.filetask;

import app.filetask.AssetQueue.Listener;
import app.filetask.AssetQueue.Status;

import java.io.File;
import java.util.Comparator;

public class CacheEntry {
	private Status status = null;
    /**
     * Starts at 3. This class only reads it and overwrites it through setRetries; nothing here
     * decrements it.
     */
    private int retries = 3;
	private String path = null;
	private String fileName = null;
	private String url = null;
	/**
	 * -1 is the sentinel for an unknown length, and hasContentLength tests against it.
	 */
	private long contentLength = -1;
	private long downloadedBytes = 0;
	private boolean finished = false;
	private boolean ready = false;
	/**
	 * Used only as the last tie-breaker in PriorityComparator, where the smaller value sorts
	 * first.
	 */
	private long timestamp = 0;
	private String key = null;
	private String tag = null;
	private Listener listener = null;
	private com.elderix.sdk.model.AdUnit model = null;
	private String token = null;
	
	public String getToken() {
		return token;
	}

	void setRetries(int retries) {
		this.retries = retries;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public void setModel(com.elderix.sdk.model.AdUnit model) {
		this.model = model;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public com.elderix.sdk.model.AdUnit getModel() {
		return model;
	}

	public void setDownloadedBytes(long downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * The model's creative id, or its unit id when it has none; 0 when no model is
	 * set.
	 */
	public int getFormat() {
		if (model != null) {
			if (model.getCreativeId() != -1) {
				return model.getCreativeId();
			} else {
				return model.getUnitId();
			}
		} else {
			return 0;
		}
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Returns 0 when no model is set, which is also the ordinal of the model format's first
	 * constant, so the two cases return the same number.
	 */
	public int getModelKind() {
		if (model != null) {
			return model.getFormat().ordinal();
		} else {
			return 0;
		}
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o != null) {
			if (o instanceof CacheEntry) {
				// Equality needs this entry's key, url and token to be non-null, then compares
				// only key and url with the other entry; the token is checked for presence but
				// never compared.
				if (getKey() != null && getUrl() != null && getToken() != null) {
					CacheEntry entry = (CacheEntry)o;
					if (getKey().equals(entry.getKey()) && getUrl().equals(entry.getUrl())) {
						return true;
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * 0 when no status has been set.
	 */
	public int getStatusCode() {
		if (status != null) {
			return status.getCode();
		} else {
			return 0;
		}
	}

	public String getKey() {
		return key;
	}

	public String getTag() {
		return tag;
	}

	public int getRetries() {
		return retries;
	}

	public String getPath() {
		return path;
	}

	public File getFile() {
		if (path != null) {
			return new File(path);
		} else {
			return null;
		}
	}
	
	public String getFileName() {
		if (url != null && fileName == null) {
			String[] temp = url.split("/");
			fileName = temp[temp.length - 1];
		}
		return fileName;
	}

	public String getUrl() {
		return url;
	}

	public long getContentLength() {
		return contentLength;
	}

	/**
	 * True whenever the length is anything other than the -1 sentinel.
	 */
	boolean hasContentLength() {
		if (contentLength != -1) {
			return true;
		} else {
			return false;
		}
	}

	public long getDownloadedBytes() {
		return downloadedBytes;
	}

	public Listener getListener() {
		return listener;
	}

	/**
	 * One-way flag; nothing in this class clears it.
	 */
	public void markFinished() {
		finished = true;
	}

	boolean isFinished() {
		return finished;
	}

	public long getTimestamp() {
		return timestamp;
	}
	
	// Orders entries that are not ready first, then by higher status code, then by older timestamp
	public static class PriorityComparator implements Comparator {

		public int compareEntries(CacheEntry entry1, CacheEntry entry2) {
			if (entry1.isReady() && !entry2.isReady()) {
				return 1;
			} else if (!entry1.isReady() && entry2.isReady()) {
				return -1;
			} else {
				if (entry1.getStatusCode() != entry2.getStatusCode()) {
					// For two entries that are both not ready, codes 2 and 5 give 5-2=3 > 0, so
					// the entry with code 5 sorts first. With equal codes, timestamps 100 and 200
					// give a negative result, so the older entry comes first.
					return entry2.getStatusCode() - entry1.getStatusCode();
				} else {
					return Long.compare(entry1.getTimestamp(), entry2.getTimestamp());
				}
			}
		}

		@Override
		public int compare(Object obj1, Object obj2) {
			// Both arguments must be CacheEntry instances, or the casts throw ClassCastException.
			return compareEntries((CacheEntry)obj1, (CacheEntry)obj2);
		}
	}
}
