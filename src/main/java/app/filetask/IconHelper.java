package app.filetask;

import android.graphics.drawable.Drawable;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.FsEntry;

/**
 * The icon of a file by its type (the folder icon of the theme for folders), and whether a
 * picture of its own (a thumbnail) can stand in for it.
 */
public class IconHelper {

   public static Drawable getIcon(FsEntry file) {
      return FexApplication.getInstance().getResources().getDrawable(getIconId(file));
   }

   static int getIconId(FsEntry file) {
      if (file.isDirectory()) {
         return ThemeManager.getInstance().getFolderIconId();
      }
      int type = FileTypeUtils.getFileType(file.getPath());
      if (FileTypeUtils.isImage(type)) {
         return R.drawable.classify_pictures;
      } else if (FileTypeUtils.isAudio(type)) {
         return R.drawable.classify_music;
      } else if (FileTypeUtils.isVideo(type)) {
         return R.drawable.classify_video;
      } else if (FileTypeUtils.isApk(type)) {
         return R.drawable.classify_apks;
      } else if (FileTypeUtils.isArchive(type)) {
         return R.drawable.classify_archives;
      } else if (FileTypeUtils.isDocument(type)) {
         return R.drawable.classify_docs;
      }
      return R.drawable.device_page_file;
   }

   // The thumbnail loader draws local pictures, videos, songs' covers and packages' icons.
   public static boolean needsThumbnail(FsEntry file) {
      if (file.isDirectory() || !FileUtils.isLocalPath(file.getPath())) {
         return false;
      }
      int type = FileTypeUtils.getFileType(file.getPath());
      return FileTypeUtils.isImage(type) || FileTypeUtils.isVideo(type) || FileTypeUtils.isAudio(type) || FileTypeUtils.isApk(type);
   }
}
