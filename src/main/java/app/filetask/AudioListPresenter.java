package app.filetask;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.widget.EditText;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.PopAudioPlayer;
import com.pelvorix.android.ui.adapter.PlaylistAdapter;
import com.pelvorix.android.ui.adapter.PlaylistNameAdapter;
import com.pelvorix.android.ui.theme.ThemeManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The actions of the music screen's menu bar on the playlist at a position of its list of
 * playlists (as PlaylistAdapter lists them: all music first, then the user's lists): play it; and
 * on the song playing: add it to a playlist or take it out of one.
 */
public class AudioListPresenter {

    private final PopAudioPlayer player;
    private final Map<String, ListMenuItem> items = new HashMap<String, ListMenuItem>();
    private PlaylistAdapter lists;
    private int position;

    public AudioListPresenter(PopAudioPlayer player) {
        this.player = player;
    }

    public void init() {
        lists = new PlaylistAdapter(player, true);
        lists.setPlayer(player.getPlaylistPlayer());
        ListMenuItem play = new ListMenuItem(ThemeManager.getInstance().getDrawable(R.drawable.ic_menu_play),
                player.getString(R.string.music_play));
        items.put("play", play.applyClickListener(new OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                lists.onItemClick(null, null, position, position);
                return true;
            }
        }));
        items.put("add", songItem(R.drawable.ic_menu_show_list, R.string.playlist_add, true));
        items.put("remove", songItem(R.drawable.menu_delete, R.string.playlist_remove, false));
    }

    // An item that adds the song playing to a playlist, or takes it out of one.
    private ListMenuItem songItem(int icon, int title, final boolean add) {
        return new ListMenuItem(ThemeManager.getInstance().getDrawable(icon), player.getString(title)).applyClickListener(new OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                choosePlaylist(add);
                return true;
            }
        });
    }

    /**
     * Picks the playlist by name (PlaylistNameAdapter: the music library, then the user's lists)
     * for the song playing; adding may name a new list. The library is the device's and stays.
     */
    private void choosePlaylist(final boolean add) {
        final String song = player.getCurrentPath();
        if (song == null) {
            return;
        }
        final PlaylistNameAdapter names = new PlaylistNameAdapter(player);
        final EditText name = new EditText(player);
        AlertDialog.Builder builder = new AlertDialog.Builder(player).setTitle(add ? R.string.playlist_add : R.string.playlist_remove)
                .setAdapter(names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        FileItemList list = (FileItemList) names.getItem(which);
                        if (which > 0 && add) {
                            PlaylistManager.getInstance().add(list, song);
                        } else if (which > 0) {
                            PlaylistManager.getInstance().remove(list, song);
                        }
                    }
                });
        if (add) {
            name.setHint(R.string.playlist_new_name);
            builder.setView(name).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (name.length() > 0) {
                        PlaylistManager.getInstance().add(PlaylistManager.getInstance().getList(name.getText().toString()), song);
                    }
                }
            });
        }
        builder.show();
    }

    public Map<String, ListMenuItem> getItemMap() {
        return items;
    }

    // A position past the playlists has no play.
    public String[] getColumns() {
        return position < lists.getCount() ? new String[]{"play", "add", "remove"} : new String[]{"add", "remove"};
    }

    public void setPosition(int position) {
        this.position = position;
        refresh();
    }

    // Play is enabled when the playlist at the position holds tracks.
    public void refresh() {
        lists.notifyDataSetChanged();
        FileItemList list = position < lists.getCount() ? (FileItemList) lists.getItem(position) : null;
        items.get("play").applyEnabled(list != null && !list.getItems().isEmpty());
    }
}
