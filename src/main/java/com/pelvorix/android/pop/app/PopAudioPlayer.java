package com.pelvorix.android.pop.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.adapter.PlaylistAdapter;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.view.BaseDevicePage;
import com.pelvorix.android.view.music.MusicPlayerPage;

import app.filetask.ActivityContext;
import app.filetask.AudioMenu;
import app.filetask.FileItemList;

import java.io.File;

/**
 * The music player screen: the music page (the player above the files of the folder played from).
 * Opened with audio files (the intent's data, or its clip for several), it has AudioPlayerService
 * play them; opened without, the page's controller restores the last playlist. The menu lists the
 * playlists: a tap plays one. The menu bar (AudioMenu) plays a playlist and adds the song playing
 * to a playlist or takes it out.
 */
public class PopAudioPlayer extends Activity implements ActivityContext, BaseDevicePage.Callback {
    /**
     * The player's events; index is the track's position in the playlist.
     */
    public interface PlayerListener {
        void onStart();

        void onTrackChanged(int index);

        void onStopped(int index);

        void onPlaying(int index);

        void onPaused(int index);

        void onResumed(int index);

        void onError(int index);

        void onCompletion(int index);
    }

    public interface PlaylistPlayer {
        void play(FileItemList list);
    }

    private static final int MENU_PLAYLISTS = 1;

    private MusicPlayerPage page;

    private final PlaylistPlayer playlistPlayer = new PlaylistPlayer() {
        @Override
        public void play(FileItemList list) {
            AudioPlayer player = page.getPlayer();
            if (player != null && list != null && !list.getItems().isEmpty()) {
                player.stop();
                player.setPlaylist(list);
                player.play();
            }
        }
    };

    // Plays the playlist chosen in the screen's menus.
    public PlaylistPlayer getPlaylistPlayer() {
        return playlistPlayer;
    }

    // The song the player is on, or null.
    public String getCurrentPath() {
        AudioPlayer player = page.getPlayer();
        return player == null ? null : player.getCurrentPath();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            playChosenFiles(getIntent());
        }
        page = new MusicPlayerPage(this, this, this);
        setContentView(page.getRootView());
        // the screen's menu bar under the files
        AudioMenu menu = new AudioMenu(this, false, null);
        menu.reload();
        ((ViewGroup) page.getRootView()).addView(menu.getView());
        Uri chosen = getIntent().getData();
        String folder = chosen != null && "file".equals(chosen.getScheme()) ? FileUtils.getParentPath(chosen.getPath())
                : new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC).getPath();
        page.navigateTo(folder);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        playChosenFiles(intent);
    }

    /**
     * The files the screen was opened with go to the service, which plays them.
     */
    private void playChosenFiles(Intent intent) {
        if (intent.getData() != null || intent.getClipData() != null) {
            startService(new Intent(intent).setClass(this, AudioPlayerService.class));
        }
    }

    @Override
    public void onLoadFinished(BaseDevicePage page, boolean success) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        page.onStart();
    }

    @Override
    protected void onPause() {
        page.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        page.onStop();
        page.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_PLAYLISTS, 0, R.string.music_playlists);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_PLAYLISTS) {
            return super.onOptionsItemSelected(item);
        }
        final PlaylistAdapter adapter = new PlaylistAdapter(this, true);
        adapter.setPlayer(playlistPlayer);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.music_playlists).setView(list).show();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.onItemClick(parent, view, position, id);
                dialog.dismiss();
            }
        });
        return true;
    }
}
