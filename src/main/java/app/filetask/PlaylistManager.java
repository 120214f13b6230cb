package app.filetask;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The playlists of the music player: the root item is the device's music library; the user's lists
 * are the one the chosen files make (id -1) and the named ones, kept across starts. The now-playing
 * list is the one the player plays.
 */
public class PlaylistManager {
    private static PlaylistManager instance;
    private final Context context;
    private final SharedPreferences prefs;
    private FileItemList rootItem;
    private final FileItemList chosenList;
    private final List<FileItemList> namedLists = new ArrayList<FileItemList>();
    private FileItemList nowPlaying;

    private PlaylistManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("playlists", Context.MODE_PRIVATE);
        chosenList = new FileItemList(-1L, context.getString(R.string.playlist_now_playing), null);
        read(chosenList, prefs.getString("now_playing", "[]"));
        try {
            JSONObject lists = new JSONObject(prefs.getString("lists", "{}"));
            for (Iterator<String> names = lists.keys(); names.hasNext(); ) {
                String name = names.next();
                read(getList(name), lists.getString(name));
            }
        } catch (JSONException e) {
        }
    }

    private static void read(FileItemList list, String paths) {
        try {
            JSONArray array = new JSONArray(paths);
            for (int i = 0; i < array.length(); i++) {
                list.addPath(array.getString(i));
            }
        } catch (JSONException e) {
        }
    }

    private static JSONArray paths(FileItemList list) {
        JSONArray paths = new JSONArray();
        for (PlaylistTrack item : list.getItems()) {
            paths.put(item.path);
        }
        return paths;
    }

    // Keeps the chosen files' list and the named lists for the next start.
    private void save() {
        JSONObject lists = new JSONObject();
        try {
            for (FileItemList list : namedLists) {
                lists.put(list.getTitle(), paths(list).toString());
            }
        } catch (JSONException e) {
        }
        prefs.edit().putString("now_playing", paths(chosenList).toString()).putString("lists", lists.toString()).apply();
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
     * The user's lists: the chosen files' list once it holds any, then the named lists.
     */
    public List<FileItemList> getItems() {
        List<FileItemList> items = new ArrayList<FileItemList>();
        if (!chosenList.getItems().isEmpty()) {
            items.add(chosenList);
        }
        items.addAll(namedLists);
        return items;
    }

    /**
     * The user's list of the name, made empty when there is none.
     */
    public synchronized FileItemList getList(String name) {
        for (FileItemList list : namedLists) {
            if (list.getTitle().equals(name)) {
                return list;
            }
        }
        FileItemList list = new FileItemList(namedLists.size() + 1, name, null);
        namedLists.add(list);
        return list;
    }

    // A song added to a user's list, or taken out of it; the lists are kept.
    public synchronized void add(FileItemList list, String path) {
        list.addPath(path);
        save();
    }

    public synchronized void remove(FileItemList list, String path) {
        list.removePath(path);
        save();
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
            save();
        }
    }
}
