package app.filetask;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.utils.IntentLauncher;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.NamedFileEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The apps that folders belong to, and their icons as folder thumbnails. A folder's current app
 * is the one whose package or label names it ("Android/data/com.app", "WhatsApp"); the user may
 * set a default app for a folder instead. Each app's icon is saved as a file, so the folders an
 * uninstalled app left behind still show it.
 */
public class ThumbnailLoader {

	static final String PREFS = "folder_apps";

	private static ThumbnailLoader instance;

	private final Map<String, Drawable> thumbnails = new HashMap<String, Drawable>();
	private Map<String, String> labels;

	public interface ThumbnailListener {
		public void onEntry(FsEntry entry);

		public void onFinished();
	}

	public interface ThumbnailCallback {
		public void onThumbnailReady();
	}

	public interface CompletionCallback {
		public void onComplete();
	}

	public static class CurrentAppInfo {
		public String packageName;
	}

	public static class DefaultAppInfo {
		public String packageName;
		public int usageCount;
	}

	/**
	 * A folder in a group of folders; the attachment is whatever work the owner ties to it.
	 */
	public static class Entry {
		public String path;
		public boolean keep;
		private Object attachment;

		public Entry(String path) {
			this.path = path;
		}

		public Object getAttachment() {
			return this.attachment;
		}

		public void setAttachment(Object attachment) {
			this.attachment = attachment;
		}
	}

	public static synchronized ThumbnailLoader getInstance() {
		if (instance == null) {
			instance = new ThumbnailLoader();
		}
		return instance;
	}

	private static Context getContext() {
		return FexApplication.getInstance();
	}

	private static SharedPreferences getPrefs() {
		return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String key(String path) {
		return FileUtils.normalizePath(path);
	}

	/**
	 * Installed apps by lower-case label, read once.
	 */
	private synchronized Map<String, String> getLabels() {
		if (this.labels == null) {
			this.labels = new HashMap<String, String>();
			PackageManager pm = getContext().getPackageManager();
			List<ApplicationInfo> apps = FexApplication.getInstalledApplications(0);
			for (ApplicationInfo app : apps) {
				this.labels.put(String.valueOf(app.loadLabel(pm)).toLowerCase(Locale.US), app.packageName);
			}
		}
		return this.labels;
	}

	public CurrentAppInfo getCurrentApp(FsEntry folder) {
		String name = FileUtils.getFileName(folder.getPath());
		String packageName = null;
		if (name != null && IntentLauncher.isInstalled(name)) {
			packageName = name;
		} else if (name != null) {
			packageName = getLabels().get(name.toLowerCase(Locale.US));
		}
		if (packageName == null) {
			return null;
		}
		CurrentAppInfo info = new CurrentAppInfo();
		info.packageName = packageName;
		return info;
	}

	public DefaultAppInfo getDefaultApp(FsEntry folder) {
		String packageName = getPrefs().getString("app_" + key(folder.getPath()), null);
		if (packageName == null) {
			return null;
		}
		DefaultAppInfo info = new DefaultAppInfo();
		info.packageName = packageName;
		info.usageCount = getPrefs().getInt("count_" + key(folder.getPath()), 0);
		return info;
	}

	/**
	 * Makes the package the folder's default app (null clears it) and saves its icon; remember
	 * counts the choice. The callback is told from the background thread when it is done.
	 */
	public void setDefaultApp(Context context, final FsEntry folder, final String packageName, final boolean remember, final CompletionCallback callback) {
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				String path = key(folder.getPath());
				SharedPreferences.Editor editor = getPrefs().edit();
				if (packageName == null) {
					editor.remove("app_" + path).remove("count_" + path);
				} else {
					editor.putString("app_" + path, packageName);
					if (remember) {
						editor.putInt("count_" + path, getPrefs().getInt("count_" + path, 0) + 1);
					}
					saveIcon(packageName);
				}
				editor.commit();
				synchronized (ThumbnailLoader.this.thumbnails) {
					ThumbnailLoader.this.thumbnails.remove(path);
				}
				if (callback != null) {
					callback.onComplete();
				}
			}
		});
	}

	private String getPackage(String path) {
		NamedFileEntry folder = new NamedFileEntry(path);
		DefaultAppInfo defaultApp = getDefaultApp(folder);
		if (defaultApp != null) {
			return defaultApp.packageName;
		}
		CurrentAppInfo current = getCurrentApp(folder);
		return current == null ? null : current.packageName;
	}

	private static File getIconFile(String packageName) {
		return new File(new File(getContext().getFilesDir(), "folder_icons"), packageName + ".png");
	}

	/**
	 * Writes the app's icon to its file, unless it is there already or the app is gone.
	 */
	private static File saveIcon(String packageName) {
		File file = getIconFile(packageName);
		if (file.exists()) {
			return file;
		}
		try {
			Drawable icon = getContext().getPackageManager().getApplicationIcon(packageName);
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			icon.draw(canvas);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			return file;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The saved icon file of the folder's app, or null when the folder has no app.
	 */
	public String getIconPath(String path) {
		String packageName = getPackage(key(path));
		return packageName == null ? null : getIconFile(packageName).getAbsolutePath();
	}

	/**
	 * Resolves the folder's thumbnail now; null when it has no app or no icon.
	 */
	private Drawable loadThumbnail(String path) {
		String packageName = getPackage(path);
		File file = packageName == null ? null : saveIcon(packageName);
		if (file == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		Drawable drawable = bitmap == null ? null : new BitmapDrawable(getContext().getResources(), bitmap);
		if (drawable != null) {
			synchronized (this.thumbnails) {
				this.thumbnails.put(path, drawable);
			}
		}
		return drawable;
	}

	/**
	 * Resolves the thumbnails of the folders in the background; each folder that has one is
	 * reported, then the end.
	 */
	public void load(final File[] files, final ThumbnailListener listener) {
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (files != null) {
					for (File file : files) {
						String path = key(file.getAbsolutePath());
						if (file.isDirectory() && loadThumbnail(path) != null) {
							listener.onEntry(new NamedFileEntry(path));
						}
					}
				}
				listener.onFinished();
			}
		});
	}

	/**
	 * The folder's thumbnail when it is known; else null, and the callback is told once it has
	 * been resolved.
	 */
	public Drawable getThumbnail(Context context, File file, final ThumbnailCallback callback) {
		final String path = key(file.getAbsolutePath());
		synchronized (this.thumbnails) {
			if (this.thumbnails.containsKey(path)) {
				return this.thumbnails.get(path);
			}
		}
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {
				if (loadThumbnail(path) != null && callback != null) {
					callback.onThumbnailReady();
				}
			}
		});
		return null;
	}
}
