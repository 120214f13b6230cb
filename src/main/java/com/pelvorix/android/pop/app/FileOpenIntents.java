package com.pelvorix.android.pop.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelvorix.android.util.FileTypeUtils;

import app.filetask.EditorActivity;

import java.io.File;

/**
 * The intent that opens a file: text in the app's editor, music in its player, any other type in
 * the app that takes its MIME type.
 */
public class FileOpenIntents {
    /**
     * A view intent on the file:// URI of the path, or null when neither the app nor the MIME
     * table knows the type.
     */
    public static Intent create(Context context, String path) {
        int type = FileTypeUtils.getFileType(path);
        String mime = type == FileTypeUtils.TEXT ? "text/plain" : FileTypeUtils.getMimeType(path);
        if ("*/*".equals(mime)) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path)), mime);
        if (type == FileTypeUtils.TEXT) {
            intent.setClass(context, EditorActivity.class);
        } else if (FileTypeUtils.isAudio(type)) {
            intent.setClass(context, PopAudioPlayer.class);
        }
        return intent;
    }
}
