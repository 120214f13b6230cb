package app.filetask;

import com.pelvorix.android.util.FileTypeUtils;

/**
 * Media category of a file extension such as ".jpg": 1 video, 2 image, 0 anything else.
 */
public class FileCategories {

	public static int getCategory(String extension) {
		int type = FileTypeUtils.getFileType("file" + extension);
		if (FileTypeUtils.isVideo(type)) {
			return 1;
		}
		return FileTypeUtils.isImage(type) ? 2 : 0;
	}
}
