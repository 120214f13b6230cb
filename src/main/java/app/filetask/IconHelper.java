package app.filetask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.FsEntry;

/**
 * Pictures of files: the icon of a file kind, and the thumbnail of a picture or video on this
 * phone.
 */
public class IconHelper {

	private static final int THUMBNAIL_SIZE = 96;

	/**
	 * The icon of a file kind, given as FileTypeUtils' kind in a string.
	 */
	public static Drawable getFileIcon(String type) {
		int kind = Integer.parseInt(type);
		int icon = FileTypeUtils.isAudio(kind) ? R.drawable.list_music_default
				: FileTypeUtils.isVideo(kind) ? R.drawable.icon_play_bg : R.drawable.device_page_file;
		return FexApplication.getInstance().getResources().getDrawable(icon);
	}

	/**
	 * Pictures and videos on this phone have a thumbnail of their own.
	 */
	public static boolean hasThumbnail(FsEntry entry) {
		String path = entry.getPath();
		return FileUtils.isLocalPath(path) && (FileTypeUtils.isImage(path) || FileTypeUtils.isVideo(path));
	}

	/**
	 * The entry's thumbnail; null when it has none or it cannot be read.
	 */
	public static Drawable getThumbnail(FsEntry entry) {
		if (!hasThumbnail(entry)) {
			return null;
		}
		String path = entry.getPath();
		Bitmap bitmap = FileTypeUtils.isVideo(path) ? ThumbnailUtils.createVideoThumbnail(path, Thumbnails.MINI_KIND)
				: ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), THUMBNAIL_SIZE, THUMBNAIL_SIZE);
		return bitmap == null ? null : new BitmapDrawable(FexApplication.getInstance().getResources(), bitmap);
	}
}
