package app.filetask;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The playlists of the music player: the root item is the device's music library; the user's list
 * is the one the chosen files make (id -1), kept across starts. The now-playing list is the one
 * the player plays.
 */
public class PlaylistManager {
    private static PlaylistManager instance;
    private final Context context;
    private final SharedPreferences prefs;
    private FileItemList rootItem;
    private final FileItemList chosenList;
    private FileItemList nowPlaying;

    private PlaylistManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("playlists", Context.MODE_PRIVATE);
        chosenList = new FileItemList(-1L, context.getString(R.string.playlist_now_playing), null);
        try {
            JSONArray paths = new JSONArray(prefs.getString("now_playing", "[]"));
            for (int i = 0; i < paths.length(); i++) {
                chosenList.addPath(paths.getString(i));
            }
        } catch (Exception e) {
        }
    }

    public static synchronized PlaylistManager getInstance() {
        if (instance == null) {
            instance = new PlaylistManager(FexApplication.getInstance());
        }
        return instance;
    }

    /**
     * The music library, read again on the next getRootItem.
     */
    public synchronized void refresh() {
        rootItem = null;
    }

    public synchronized FileItemList getRootItem() {
        if (rootItem == null) {
            rootItem = new FileItemList(0L, context.getString(R.string.playlist_all_music), "music://");
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Media.DATA}, MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
                        MediaStore.Audio.Media.TITLE);
                while (cursor != null && cursor.moveToNext()) {
                    rootItem.addPath(cursor.getString(0));
                }
            } catch (Exception e) {
                // no media library
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return rootItem;
    }

    /**
     * The user's lists: the chosen files' list once it holds any.
     */
    public List<FileItemList> getItems() {
        List<FileItemList> items = new ArrayList<FileItemList>();
        if (!chosenList.getItems().isEmpty()) {
            items.add(chosenList);
        }
        return items;
    }

    /**
     * The list being played, or null before any.
     */
    public FileItemList getCurrentItem() {
        return nowPlaying;
    }

    /**
     * The list being played; without one, the chosen files' list.
     */
    public FileItemList getNowPlayingList() {
        if (nowPlaying == null) {
            nowPlaying = chosenList;
        }
        return nowPlaying;
    }

    /**
     * The player plays list now; the chosen files' list is kept for the next start.
     */
    public void setNowPlayingList(FileItemList list) {
        nowPlaying = list;
        if (list == chosenList) {
            JSONArray paths = new JSONArray();
            for (FileItem3 item : list.getItems()) {
                paths.put(item.path);
            }
            prefs.edit().putString("now_playing", paths.toString()).apply();
        }
    }
}
