package app.filetask;

import com.pelvorix.android.pop.AppState;

/**
 * What the player plays: the list, the track in it, and the repeat and shuffle modes (0: off).
 */
public class PlaylistState {
    public FileItemList playlist;
    public int currentIndex = -1;
    public int repeatMode = 0;
    public int shuffleMode = 0;

    /**
     * The current track, or null for none.
     */
    public PlaylistTrack getCurrent() {
        if (playlist == null || currentIndex < 0 || currentIndex >= playlist.getItems().size()) {
            return null;
        }
        return playlist.getItems().get(currentIndex);
    }

    /**
     * Goes on to the next track; false after the last.
     */
    public boolean moveToNext() {
        if (playlist == null || currentIndex + 1 >= playlist.getItems().size()) {
            return false;
        }
        currentIndex++;
        return true;
    }

    /**
     * Remembers the list and the track, which the music player restores at its next start.
     */
    public void save() {
        if (getCurrent() != null) {
            AppState.getInstance().putString("last_playlist_name", playlist.getTitle());
            AppState.getInstance().putString("last_played_path", getCurrent().path);
        }
    }
}
