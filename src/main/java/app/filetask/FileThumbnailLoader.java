package app.filetask;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.fs.FsEntry;

/**
 * Loads thumbnails of local files in the background and puts them into image views: pictures
 * scaled down, video frames, album art of music and the icons of APK files. A view that was
 * rebound to another path meanwhile keeps its new picture. Loaded pictures are kept in memory.
 */
public class FileThumbnailLoader {

	static final int SIZE = 192;

	private static FileThumbnailLoader instance;

	private boolean paused;
	private final java.util.List<Runnable> waiting = new java.util.ArrayList<Runnable>();

	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static synchronized FileThumbnailLoader getInstance() {
		if (instance == null) {
			instance = new FileThumbnailLoader();
		}
		return instance;
	}

	public static void load(String path, ImageView view, FsEntry entry) {
		getInstance().display(path, view, null);
	}

	public static void loadIcon(String path, ImageView view, FsEntry entry) {
		getInstance().display(path, view, null);
	}

	public static void loadThumbnail(String path, ImageView view, ImageLoadCallback callback) {
		getInstance().display(path, view, callback);
	}

	private void display(final String path, final ImageView view, final ImageLoadCallback callback) {
		view.setTag(R.id.thumbnail_path, path);
		Bitmap cached = this.cache.get(path);
		if (cached != null) {
			show(path, view, cached, callback);
			return;
		}
		Runnable load = new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = createThumbnail(path);
				if (bitmap == null) {
					return;
				}
				FileThumbnailLoader.this.cache.put(path, bitmap);
				StringUtils.post(new Runnable() {
					@Override
					public void run() {
						show(path, view, bitmap, callback);
					}
				});
			}
		};
		synchronized (this) {
			if (this.paused) {
				this.waiting.add(load);
				return;
			}
		}
		TaskExecutor.execute(load);
	}

	// While paused (a list is flung), loads wait and start on resume.
	public void setPaused(boolean paused) {
		java.util.List<Runnable> loads;
		synchronized (this) {
			this.paused = paused;
			if (paused) {
				return;
			}
			loads = new java.util.ArrayList<Runnable>(this.waiting);
			this.waiting.clear();
		}
		for (Runnable load : loads) {
			TaskExecutor.execute(load);
		}
	}

	private static void show(String path, ImageView view, Bitmap bitmap, ImageLoadCallback callback) {
		if (!path.equals(view.getTag(R.id.thumbnail_path))) {
			return;
		}
		view.setImageBitmap(bitmap);
		if (callback != null) {
			callback.onImageLoaded(path, view, bitmap);
		}
	}

	/**
	 * The thumbnail of a local file, or null for a kind without one or a file that can't be
	 * read.
	 */
	static Bitmap createThumbnail(String path) {
		if (!FileUtils.isLocalPath(path)) {
			return null;
		}
		String file = FileUtils.normalizePath(path);
		int type = FileTypeUtils.getFileType(file);
		try {
			if (FileTypeUtils.isImage(type)) {
				return decodeImage(file);
			}
			if (FileTypeUtils.isVideo(type)) {
				return ThumbnailUtils.createVideoThumbnail(file, MediaStore.Images.Thumbnails.MINI_KIND);
			}
			if (FileTypeUtils.isAudio(type)) {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(file);
					byte[] art = retriever.getEmbeddedPicture();
					return art == null ? null : BitmapFactory.decodeByteArray(art, 0, art.length);
				} finally {
					retriever.release();
				}
			}
			if (FileTypeUtils.isApk(type)) {
				return getApkIcon(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static Bitmap decodeImage(String file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= SIZE && options.outHeight / (sample * 2) >= SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file, options);
	}

	private static Bitmap getApkIcon(String file) {
		PackageManager pm = FexApplication.getInstance().getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(file, 0);
		if (info == null || info.applicationInfo == null) {
			return null;
		}
		ApplicationInfo app = info.applicationInfo;
		app.sourceDir = file;
		app.publicSourceDir = file;
		Drawable icon = app.loadIcon(pm);
		if (icon instanceof BitmapDrawable) {
			return ((BitmapDrawable) icon).getBitmap();
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		icon.draw(canvas);
		return bitmap;
	}
}
