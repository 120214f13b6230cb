/*
 * A media file system over MediaStore external images. It reads each file path from the _data
 * column and its folder from bucket_display_name, and wraps the results as PicFile entries.
 */
package app.filetask;

import android.provider.MediaStore;

import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.impl.media.MediaFileSystem;

import java.io.File;

public class PicFileSystem extends MediaFileSystem {
    private static PicFileSystem instance;

    private PicFileSystem() {
        this.contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        this.dataColumn = "_data";
        this.bucketColumn = "bucket_display_name";
    }

    /**
     * The instance is made lazily on the first call.
     */
    public static PicFileSystem getInstance() {
        if (instance == null) {
            instance = new PicFileSystem();
        }
        return instance;
    }

    public static boolean pathExists(String path) {
        String preFix;
        if (path.equals("pic://")) {
            preFix = FileUtils.getPicturesPath();
        } else if (!path.startsWith("pic://")) {
            return false;
        } else {
            preFix = path.substring("pic://".length());
        }
        File file = new File(preFix);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    @Override
    protected FsEntry createFile(File item) {
        return new PicFile(item);
    }

    @Override
    protected String getRootPath() {
        return null;
    }
}
