package com.pelvorix.android.pop.app;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.UriUtils;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.NamedFileEntry;

import app.filetask.EditorActivity;
import app.filetask.MediaFileCollectTask;

import java.io.File;
import java.util.List;

/**
 * The intent that opens a file: text in the app's editor, music in its player, any other type in
 * the app that takes its MIME type, as a content:// URI of the app's provider.
 */
public class FileOpenIntents {
    /**
     * A view intent on the path, or null when neither the app nor the MIME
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
        } else {
            // another app reads the file through the app's provider (Android 7 on refuses file:// URIs)
            intent.setDataAndType(UriUtils.getUri(context, new File(path)), mime).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    /**
     * The same intent; a song's, when it is among the entries, also holds their playable songs (the
     * player's list) as its clip.
     */
    public static Intent create(Context context, String path, List<FsEntry> among) {
        Intent intent = create(context, path);
        if (intent != null && among != null && among.contains(new NamedFileEntry(path)) && FileTypeUtils.isAudio(path)) {
            ClipData songs = null;
            for (FsEntry entry : among) {
                if (MediaFileCollectTask.isPlayableMedia(entry.getPath())) {
                    Uri song = Uri.fromFile(new File(entry.getPath()));
                    if (songs == null) {
                        songs = ClipData.newRawUri("", song);
                    } else {
                        songs.addItem(new ClipData.Item(song));
                    }
                }
            }
            intent.setClipData(songs);
        }
        return intent;
    }
}
