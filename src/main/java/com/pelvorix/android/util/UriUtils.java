/*
 * Builds a URI for sharing a file. On Android N and later it returns a content URI from
 * FileContentProvider, since file URIs exposed to other apps fail there, and a plain file URI
 * otherwise.
 */
package com.pelvorix.android.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.pelvorix.android.pop.app.FileContentProvider;

import java.io.File;

public class UriUtils {

    public static Uri getUri(Context context, File file){
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            fileUri = FileContentProvider.getUriForFile(file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

}
