package app.filetask;

import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.PopAudioPlayer;
import com.pelvorix.android.ui.adapter.PlaylistAdapter;
import com.pelvorix.android.ui.theme.ThemeManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The actions of the music screen's menu bar on the playlist at a position of its list of
 * playlists (as PlaylistAdapter lists them: all music first, then the user's lists): play it.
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
    }

    public Map<String, ListMenuItem> getItemMap() {
        return items;
    }

    // A position past the playlists has no actions.
    public String[] getColumns() {
        return position < lists.getCount() ? new String[]{"play"} : new String[0];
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
