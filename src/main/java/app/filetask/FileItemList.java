package app.filetask;

import java.util.ArrayList;
import java.util.List;

/**
 * A playlist: its tracks in play order. The list the user's chosen files make has id -1.
 */
public class FileItemList {
    public final long id;
    private final String title;
    private final String path;
    private final List<PlaylistTrack> items = new ArrayList<PlaylistTrack>();

    public FileItemList(long id, String title, String path) {
        this.id = id;
        this.title = title;
        this.path = path;
    }

    public List<PlaylistTrack> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Where the list comes from, such as music:// for the music library.
     */
    public String getPath() {
        return path;
    }

    public void clear() {
        items.clear();
    }

    public void addPath(String path) {
        items.add(new PlaylistTrack(path, items.size()));
    }

    // Takes the path's tracks out; the others keep their order.
    public void removePath(String path) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).path.equals(path)) {
                items.remove(i);
            }
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).index = i;
        }
    }
}
