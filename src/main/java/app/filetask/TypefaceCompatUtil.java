package app.filetask;

import static android.support.annotation.RestrictTo.Scope.LIBRARY_GROUP;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.support.annotation.RestrictTo;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

@RestrictTo(LIBRARY_GROUP)
public class TypefaceCompatUtil {
    private static final String TAG = "TypefaceCompatUtil";

    public static File createTempFile(Context ctx) {
        // Process and thread ids keep concurrent callers from colliding, e.g. ".font1234-5678-0".
        // The leading dot hides the file.
        final String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";
        // Up to 100 names are tried. createNewFile returns false when the name exists, and null
        // follows if all fail.
        for (int i = 0; i < 100; i++) {
            File file = new File(ctx.getCacheDir(), prefix + i);
            try {
                boolean isCreated = file.createNewFile();
                if(isCreated) {
                    return file;
                }
            } catch (IOException e) {
                // Do nothing. Continue next
            }
        }
        return null;
    }

    public static ByteBuffer mmap(Context context, Resources res, int id) {
        File tmpFile = createTempFile(context);
        if (tmpFile == null) {
            return null;
        }
        try {
            if (!copyToFile(tmpFile, res, id)) {
                return null;
            }
            return mmap(tmpFile);
        } finally {
            // Deleted in finally even on success, because an existing mapping stays readable after
            // the file is unlinked.
            tmpFile.delete();
        }
    }

    public static ByteBuffer mmap(Context context, CancellationSignal cancellationSignal,
            Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        // Closing the descriptor and stream leaves the mapping valid, since a mapping does not
        // depend on its channel.
        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r", cancellationSignal)) {
            // A null descriptor counts as failure.
            if (pfd == null) {
                return null;
            }
            try (FileInputStream fis = new FileInputStream(pfd.getFileDescriptor())) {
                FileChannel channel = fis.getChannel();
                final long size = channel.size();
                // The whole file is mapped read-only from offset 0.
                MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
                return buffer;
            }
        } catch (IOException e) {
            // Read or open failures return null instead of throwing.
            return null;
        }
    }

    private static ByteBuffer mmap(File file) {
        try (FileInputStream fis = new FileInputStream(file)) {
            FileChannel channel = fis.getChannel();
            final long size = channel.size();
            MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            return buffer;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Closes the passed InputStream. Any errors occurred during closing is ignored.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore exception
            }
        }
    }

    /**
     * Copies the given resource to the given output file.
     * @param file The target file to copy the contents to.
     * @param res The Resources instance the resource located.
     * @param id The resource ID to be copied.
     * @return true if the copying is successful.
     */
    public static boolean copyToFile(File file, Resources res, int id) {
        InputStream is = null;
        try {
            is = res.openRawResource(id);
            // A missing resource id throws an unchecked exception out of openRawResource. The
            // finally still runs.
            return copyToFile(file, is);
        } finally {
            closeQuietly(is);
        }
    }

    /**
     * Copies the given InputStream to the given output file.
     * @param file The target file to copy the contents to.
     * @param is InputStream to be copied.
     * @return true if the copying is successful.
     */
    public static boolean copyToFile(File file, InputStream is) {
        FileOutputStream os = null;
        try {
            // false truncates any existing contents.
            os = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            int readLen = 0;
            while ((readLen = is.read(buffer)) != -1) {
                os.write(buffer, 0, readLen);
            }
            // Reaches true only after end of stream. The caller keeps ownership of is.
            return true;
        } catch (IOException e) {
            // A partial file may remain after a failure.
            Log.e(TAG, "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(os);
        }
    }
}
