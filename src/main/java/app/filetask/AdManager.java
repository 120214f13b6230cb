package app.filetask;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * One remote config slot. load() reads the slot's file "<type name>.json" from the config server,
 * whose base URL is the "server_url" setting (preferences "remote_config", by default the
 * config_server_url string; empty means no server, so no config), and hands the text to
 * parseConfig. A cached slot also keeps the last text and parses it first on the next load.
 */
public class AdManager {

	static final String PREFS = "remote_config";
	static final String KEY_SERVER = "server_url";
	static final int TIMEOUT_MS = 15000;

	private final String slot;
	private final boolean cached;
	private final List<ConfigListener> listeners = new ArrayList<ConfigListener>();
	private BaseConfig config;
	private int version;

	public AdManager(String slot, boolean cached) {
		this.slot = slot;
		this.cached = cached;
		this.version = getPrefs().getInt("version_" + slot, 0);
	}

	private static SharedPreferences getPrefs() {
		return FexApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String getServerUrl() {
		return getPrefs().getString(KEY_SERVER, FexApplication.getInstance().getString(R.string.config_server_url));
	}

	public String getSlot() {
		return this.slot;
	}

	/**
	 * Turns the slot's text into its config. version counts the different texts the server has
	 * sent; fromNet is false for the kept text. Null keeps the config there was.
	 */
	protected BaseConfig parseConfig(String content, int version, boolean fromNet) {
		return null;
	}

	protected void onError(Exception e) {
		AppLog.e("AdManager", this.slot + ": " + e);
	}

	/**
	 * The name of the slot's file on the server.
	 */
	protected String getTypeName() {
		return this.slot;
	}

	/**
	 * The kept text of a cached slot, or null.
	 */
	protected String readContent() {
		return this.cached ? getPrefs().getString("content_" + getTypeName(), null) : null;
	}

	protected BaseConfig getConfig() {
		return this.config;
	}

	public void addConfigListener(ConfigListener listener) {
		synchronized (this.listeners) {
			if (!this.listeners.contains(listener)) {
				this.listeners.add(listener);
			}
		}
	}

	public void removeConfigListener(ConfigListener listener) {
		synchronized (this.listeners) {
			this.listeners.remove(listener);
		}
	}

	/**
	 * Forgets the config and the kept text.
	 */
	public void reset() {
		this.config = null;
		getPrefs().edit().remove("content_" + getTypeName()).apply();
	}

	public void load() {
		TaskExecutor.execute(new LoadRunnable());
	}

	private class LoadRunnable implements Runnable {
		@Override
		public void run() {
			loadNow();
		}
	}

	void loadNow() {
		String kept = readContent();
		if (kept != null) {
			apply(parseConfig(kept, this.version, false));
		}
		String content = fetch();
		if (content == null) {
			return;
		}
		String known = this.cached ? content : String.valueOf(content.hashCode());
		String knownKey = (this.cached ? "content_" : "hash_") + getTypeName();
		if (!known.equals(getPrefs().getString(knownKey, null))) {
			this.version++;
			SharedPreferences.Editor editor = getPrefs().edit().putInt("version_" + this.slot, this.version);
			editor.putString(knownKey, known);
			editor.apply();
		}
		apply(parseConfig(content, this.version, true));
	}

	private void apply(BaseConfig parsed) {
		if (parsed != null) {
			this.config = parsed;
		}
		List<ConfigListener> copy;
		synchronized (this.listeners) {
			copy = new ArrayList<ConfigListener>(this.listeners);
		}
		for (ConfigListener listener : copy) {
			listener.onConfig(parsed);
		}
	}

	/**
	 * The slot's text from the server, or null with no server or on failure.
	 */
	private String fetch() {
		String base = getServerUrl();
		if (base == null || base.length() == 0) {
			return null;
		}
		try {
			URLConnection connection = new URL(base + (base.endsWith("/") ? "" : "/") + getTypeName() + ".json").openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			onError(e);
			return null;
		}
	}
}
