package com.pelvorix.android.pop.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.adapter.PlaylistNameAdapter;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.view.music.AudioPlayerController;
import com.pelvorix.android.view.music.MusicPlayerView;

import app.filetask.FileItem3;
import app.filetask.FileItemList;

/**
 * The music player screen. Opened with audio files (the intent's data, or its clip for several),
 * it has AudioPlayerService play them; opened without, the controller restores the last playlist.
 * Below the player the playlists are listed: a tap plays one.
 */
public class PopAudioPlayer extends Activity implements MusicPlayerView.OnPlayerViewListener {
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

    /**
     * Leaving and detaching are the controller's steps for its subclasses.
     */
    private static class Controller extends AudioPlayerController {
        void leave() {
            saveState();
        }

        void detach() {
            release();
        }
    }

    private final Controller controller = new Controller();
    private final Handler handler = new Handler();
    private MusicPlayerView playerView;
    private ListView playlistView;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            refreshPlayerView();
            handler.postDelayed(this, 500);
        }
    };

    private final PlaylistPlayer playlistPlayer = new PlaylistPlayer() {
        @Override
        public void play(FileItemList list) {
            AudioPlayer player = controller.getPlayer();
            if (player != null && list != null && !list.getItems().isEmpty()) {
                player.stop();
                player.setPlaylist(list);
                player.play();
            }
        }
    };

    private final AudioPlayerController.PlaybackListener playbackListener = new AudioPlayerController.PlaybackListener() {
        @Override
        public void onPositionSet(int index, int time) {
            refreshPlayerView();
        }

        /**
         * The controller hands over the track to go to: selected, and played when play is set.
         */
        @Override
        public void onListUpdated(int index, boolean play) {
            AudioPlayer player = controller.getPlayer();
            if (player != null) {
                player.selectTrack(index);
                if (play) {
                    player.play();
                }
            }
            refreshPlayerView();
        }

        @Override
        public void onStop() {
            handler.removeCallbacks(progressUpdater);
        }

        @Override
        public void onTrackChanged(int index) {
            refreshPlayerView();
        }

        @Override
        public void onStopped(int index) {
            refreshPlayerView();
        }

        @Override
        public void onPlaying(int index) {
            refreshPlayerView();
        }

        @Override
        public void onPaused(int index) {
            refreshPlayerView();
        }

        @Override
        public void onResumed(int index) {
            refreshPlayerView();
        }

        @Override
        public void onError(int index) {
            refreshPlayerView();
        }

        @Override
        public void onCompletion(int index) {
            refreshPlayerView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_audio_player);
        playerView = (MusicPlayerView) findViewById(R.id.music_player_view);
        playerView.setOnPlayerViewListener(this);
        playlistView = (ListView) findViewById(R.id.playlists);
        playlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playlistPlayer.play((FileItemList) parent.getItemAtPosition(position));
            }
        });
        if (savedInstanceState == null) {
            playChosenFiles(getIntent());
        }
        controller.setListener(playbackListener);
        controller.attach(this);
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
    protected void onResume() {
        super.onResume();
        // The adapter reads the playlists once.
        playlistView.setAdapter(new PlaylistNameAdapter(this));
        controller.resume();
        handler.post(progressUpdater);
    }

    @Override
    protected void onPause() {
        controller.leave();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        controller.detach();
        super.onDestroy();
    }

    private void refreshPlayerView() {
        AudioPlayer player = controller.getPlayer();
        FileItem3 item = player == null ? null : player.getCurrentItem();
        if (item == null) {
            playerView.reset();
            return;
        }
        String title = player.getTitle();
        playerView.setName(TextUtils.isEmpty(title) ? FileUtils.getFileName(item.path) : title);
        playerView.setAuthor(item.subtitle == null ? "" : item.subtitle);
        playerView.setMusicPath(item.path);
        playerView.setPlaying(player.isStarted() && !player.isPaused());
        playerView.setProgress(player.getPosition(), player.getDuration());
    }

    @Override
    public void refreshPlayState() {
        controller.togglePlayback();
    }

    @Override
    public void playPrevious() {
        controller.checkPlaybackEnd();
    }

    @Override
    public void playNext() {
        controller.refreshState();
    }
}
