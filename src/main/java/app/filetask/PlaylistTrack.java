package app.filetask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

/**
 * A track of a playlist: its file and, once loaded, the title, artist (subtitle), album (extraInfo)
 * and duration that the file's tags give.
 */
public class PlaylistTrack {
    public final String path;
    /** The track's position in its list. */
    public int index;
    public String title;
    public String subtitle;
    public String extraInfo;
    private long duration = -1;
    private boolean loaded;

    public PlaylistTrack(String path, int index) {
        this.path = path;
        this.index = index;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Reads the file's tags; a file without readable tags keeps them null.
     */
    public void loadInfo() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            subtitle = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            extraInfo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = time == null ? -1 : Long.parseLong(time);
        } catch (Exception e) {
            // not a readable media file
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        loaded = true;
    }

    /**
     * The duration as m:ss, or "" while unknown.
     */
    public String getDetail() {
        if (duration < 0) {
            return "";
        }
        long seconds = duration / 1000;
        return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
    }

    /**
     * The cover picture the file holds, or null.
     */
    public Bitmap getCoverBitmap(Context context) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] picture = retriever.getEmbeddedPicture();
            return picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }
}
