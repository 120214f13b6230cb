/*
 * Loads a Typeface for font entries served by a content provider. It picks one entry for the
 * requested style and opens its URI read-only through the ContentResolver. It then builds the
 * typeface from the real file behind the descriptor when that file can be read, and otherwise
 * streams it through the inherited loader. An empty entry list, a null descriptor or any
 * IOException gives null.
 */
package app.filetask;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.support.annotation.RestrictTo;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class ContentFontProvider extends TypefaceLoader {
    // Resolves the path behind an open descriptor; null unless it is a regular file.
    private File fileFromDescriptor(ParcelFileDescriptor fd) {
        try {
            // Reading the /proc/self/fd link for this descriptor number gives the path the process
            // holds open; a failed readlink or stat throws ErrnoException.
            String path = Os.readlink("/proc/self/fd/" + fd.getFd());
            // Pipes, sockets and other non-regular targets give null, which sends the caller to
            // the stream route.
            if (OsConstants.S_ISREG(Os.stat(path).st_mode)) {
                return new File(path);
            }
            return null;
        } catch (ErrnoException e) {
            return null;
        }
    }

    @Override
    public Typeface queryTypeface(Context context, CancellationSignal cancellationSignal, FontFetcher.FontEntry[] fonts, int style) {
        if (fonts.length < 1) {
            return null;
        }
        FontFetcher.FontEntry font = findBestFont(fonts, style);
        ContentResolver resolver = context.getContentResolver();
        // Try-with-resources closes the descriptor after either branch has built its typeface or
        // failed.
        try (ParcelFileDescriptor fd = resolver.openFileDescriptor(font.getUri(), "r", cancellationSignal)) {
            if (fd == null) {
                return null;
            }
            File f = fileFromDescriptor(fd);
            if (f == null || !f.canRead()) {
                // Read the font through the descriptor when no readable file path is available.
                try (FileInputStream is = new FileInputStream(fd.getFileDescriptor())) {
                    return super.createFromInputStream(context, is);
                }
            }
            return Typeface.createFromFile(f);
        } catch (IOException e) {
            return null;
        }
    }
}
