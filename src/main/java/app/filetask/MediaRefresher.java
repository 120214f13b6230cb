package app.filetask;

import android.content.Context;
import android.os.Environment;

import com.pelvorix.fs.impl.media.MediaStoreUtils;

/**
 * Brings the media store up to date with the files of the storage.
 */
public class MediaRefresher {
    // Hands every file of the external storage to the media scanner; a failure leaves the store as it was.
    public static void refresh(Context context) {
        try {
            MediaStoreUtils.insertMediaDir(Environment.getExternalStorageDirectory().getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
