package app.filetask;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Video.Thumbnails;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.FolderType;
import com.pelvorix.fs.FsEntry;

/**
 * The icon of a file by its type (the folder icon of the theme for folders), and whether a
 * picture of its own (a thumbnail) can stand in for it.
 */
public class IconHelper {

   private static final int THUMBNAIL_SIZE = 96;

   public static Drawable getIcon(FsEntry file) {
      return FexApplication.getInstance().getResources().getDrawable(getIconId(file));
   }

   /**
    * The icon of a file kind, given as FileTypeUtils' kind in a string.
    */
   public static Drawable getFileIcon(String type) {
      return FexApplication.getInstance().getResources().getDrawable(getKindIconId(Integer.parseInt(type)));
   }

   /**
    * The icon of a key: a FolderType's (the theme's folder, the storage), or else a file kind in a
    * string as getFileIcon takes it.
    */
   public static Drawable getIconByName(String name) {
      if (FolderType.FOLDER.getIconKey().equals(name)) {
         return FexApplication.getInstance().getResources().getDrawable(ThemeManager.getInstance().getFolderIconId());
      } else if (FolderType.STORAGE_FOLDER.getIconKey().equals(name)) {
         return FexApplication.getInstance().getResources().getDrawable(R.drawable.storage_used_icon);
      }
      return getFileIcon(name);
   }

   static int getIconId(FsEntry file) {
      if (file.isDirectory()) {
         return ThemeManager.getInstance().getFolderIconId();
      }
      return getKindIconId(FileTypeUtils.getFileType(file.getPath()));
   }

   private static int getKindIconId(int type) {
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

   /**
    * Pictures and videos on this phone have a thumbnail of their own, drawn from the file.
    */
   public static boolean hasThumbnail(FsEntry file) {
      String path = file.getPath();
      return FileUtils.isLocalPath(path) && (FileTypeUtils.isImage(path) || FileTypeUtils.isVideo(path));
   }

   /**
    * The file's thumbnail; null when it has none or it cannot be read.
    */
   public static Drawable getThumbnail(FsEntry file) {
      if (!hasThumbnail(file)) {
         return null;
      }
      String path = file.getPath();
      Bitmap bitmap = FileTypeUtils.isVideo(path) ? ThumbnailUtils.createVideoThumbnail(path, Thumbnails.MINI_KIND)
            : ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), THUMBNAIL_SIZE, THUMBNAIL_SIZE);
      return bitmap == null ? null : new BitmapDrawable(FexApplication.getInstance().getResources(), bitmap);
   }
}
