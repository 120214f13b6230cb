/*
 * Shows a music player page that drives a MusicPlayerView from the player held by an
 * AudioPlayerController. The controller is created and attached in initViews, and onStart returns
 * early while it is null, so initViews must run first. A playback listener registered in onStart
 * turns player events into view refreshes and starts or stops a Handler-posted progress runnable.
 * refreshPlayerView fills in the title, artist and path, loading track info on a background thread
 * when needed and re-entering on the UI thread. onPause saves the controller state, and onStop
 * releases it and cancels pending progress updates.
 */
package com.pelvorix.android.view.music;

import com.pelvorix.android.pop.R;
import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.pelvorix.android.pop.app.AudioPlayer;
import com.pelvorix.android.pop.app.AudioPlayerService;
import com.pelvorix.android.pop.app.FileOpenIntents;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.view.BaseDevicePage;
import com.pelvorix.fs.FsEntry;

import app.filetask.ActivityContext;
import app.filetask.ExitStatistics;
import app.filetask.PlaylistTrack;
import app.filetask.MediaFileCollectTask;

public class MusicPlayerPage extends BaseDevicePage implements MusicPlayerView.OnPlayerViewListener {
    /**
     * The Handler is bound to the thread that builds the page, so progressUpdater and its view
     * calls run on that thread.
     */
    private Handler handler = new Handler();
    private MusicPlayerView playerView;
    private AudioPlayerController musicController;
    /**
     * Registered with the controller in onStart; each callback either refreshes the labels or
     * starts or stops the progress loop.
     */
    private AudioPlayerController.PlaybackListener playbackListener = (new AudioPlayerController.PlaybackListener() {

        @Override
        public void onTrackChanged(int oldState) {
            MusicPlayerPage.this.refreshPlayerView();
        }

        @Override
        public void onPaused(int oldState) {
            MusicPlayerPage.this.stopUpdates();
        }

        @Override
        public void onPlaying(int oldState) {
            MusicPlayerPage.this.refreshPlayerView();
            MusicPlayerPage.this.scheduleNextUpdate();
        }

        @Override
        public void onResumed(int oldState) {
        }

        @Override
        public void onStopped(int oldState) {
            MusicPlayerPage.this.refreshPlayerView();
        }

        @Override
        public void onCompletion(int oldState) {
            // On completion the bar is drawn full as 100 of 100, whatever the track's real
            // duration.
            MusicPlayerPage.this.playerView.setProgress(100, 100);
        }

        @Override
        public void onError(int oldState) {
        }

        @Override
        public void onPositionSet(int state, int bufferingProgress) {
            if (MusicPlayerPage.this.musicController.getPlayer() != null) {
                // The second argument is drawn as the position against the player's current
                // duration.
                playerView.setProgress(bufferingProgress, musicController.getPlayer().getDuration());
            }
        }

        @Override
        public void onStop() {
            MusicPlayerPage.this.stopUpdates();
        }

        @Override
        public void onListUpdated(int index, boolean play) {
            if (MusicPlayerPage.this.musicController.getPlayer() != null) {
                // The track is selected first, so play() starts on the chosen index rather than
                // the previous one.
                musicController.getPlayer().selectTrack(index);
                if (play) {
                    musicController.getPlayer().play();
                    return;
                }
                // a track chosen while stopped is named at once
                MusicPlayerPage.this.refreshPlayerView();
            }
        }
    });

    /**
     * Every branch ends by rescheduling itself, so once posted the loop runs every 500 ms until
     * stopUpdates removes it.
     */
    private Runnable progressUpdater = (new Runnable() {
        @Override
        public void run() {
            if (musicController.getPlayer() != null) {
                if (musicController.getPlayer().isStarted()) {
                    long totalSize = musicController.getPlayer().getDuration();
                    // A zero or negative duration means the length is not known yet, so the bar is
                    // drawn empty instead of dividing by it.
                    if (totalSize <= 0) {
                        playerView.setProgress(0, totalSize);
                    } else {
                        long position = musicController.getPlayer().getPosition();
                        // Clamps an overshooting position: with a duration of 60000 and a position
                        // of 60120, the bar is drawn at 60000 of 60000.
                        if (position > totalSize) {
                            position = totalSize;
                        }
                        playerView.setProgress(position, totalSize);
                    }
                } else {
                    // A player that has not started shows an empty bar, 0 of 1000, and the button
                    // in its not-playing state.
                    playerView.setProgress(0, 1000);
                    playerView.setPlaying(false);
                }
            } else {
                playerView.reset();
            }
            MusicPlayerPage.this.scheduleNextUpdate();
        }
    });

    public MusicPlayerPage(Activity context, ActivityContext parents, Callback callback) {
        super(context, parents, callback);
    }

    /**
     * Removing before posting leaves at most one pending update, so repeated calls from onStart
     * and onPlaying do not stack parallel loops.
     */
    private void postUpdateDelayed(int millis) {
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, millis);
    }

    // Progress is refreshed every half second while updates are scheduled.
    private void scheduleNextUpdate() {
        postUpdateDelayed(500);
    }

    private void stopUpdates() {
        handler.removeCallbacks(progressUpdater);
    }

    private void refreshPlayerView() {

        // Returns while the page has no context or the view is not built yet, since there is
        // nothing to fill.
        if (context == null || playerView == null) {
            return;
        }

        if (musicController == null) {
            playerView.reset();
            return;
        }

        if (musicController.getPlayer() == null) {
            playerView.reset();
            return;
        }

        // The button shows playing only when the player has started and is not paused.
        playerView.setPlaying(musicController.getPlayer().isStarted() && !musicController.getPlayer().isPaused());

        PlaylistTrack curItem = musicController.getPlayer().getCurrentItem();
        String title = musicController.getPlayer().getTitle();
        // The path stays empty when there is no current item, so the title fallback below then
        // works from an empty path.
        String path = "";
        String artist = null;
        if (curItem == null) {
            playerView.reset();
        } else {
            path = curItem.path;

            if (curItem.isLoaded()) {
                artist = musicController.getPlayer().getArtist();
            } else {
                // Load the item's info in the background and refresh once it is available.
                final PlaylistTrack loadingTrack = curItem;
                // The UI refresh happens only if this same track is still current and has loaded,
                // so a slow load of a track that has since changed cannot overwrite the labels.
                // Once loaded, the second pass takes the isLoaded branch and starts no new thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadingTrack.loadInfo();
                            if (musicController.getPlayer() != null && loadingTrack == musicController.getPlayer().getCurrentItem() && loadingTrack.isLoaded()) {
                                if (context != null) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshPlayerView();
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }

        // An empty tag title falls back to the file name taken from the track path.
        if (TextUtils.isEmpty(title)) {
            title = FileUtils.getFileName(path);
        }
        if (TextUtils.isEmpty(artist)) {
            artist = "";
        }

        playerView.setName(title);
        playerView.setAuthor(artist);
        playerView.setMusicPath(path);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.music_player_page;
    }

    @Override
    protected void initViews() {
        super.initViews();
        playerView = (MusicPlayerView) findView(R.id.music_player_view);
        playerView.setOnPlayerViewListener(this);
        // The controller is created here; every later lifecycle and button handler returns early
        // if this has not run.
        musicController = new AudioPlayerController();
        musicController.attach(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (musicController == null) {
            return;
        }
        musicController.setListener(playbackListener);
        musicController.resume();
        scheduleNextUpdate();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (musicController != null) {
            musicController.saveState();
        }

        // The exit is recorded on every pause, even when there is no controller.
        ExitStatistics.onExitMusic(context);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (musicController != null) {
            // The controller is released before the progress loop is cancelled; the loop itself
            // stays harmless because it tolerates a null player.
            musicController.release();
        }
        stopUpdates();
    }

    @Override
    public void refreshPlayState() {
        if (musicController == null) {
            return;
        }

        // The state is read back after toggling, so the button reflects what the player actually
        // did, and it shows not playing when no player exists.
        musicController.togglePlayback();
        if (musicController.getPlayer() != null) {
            playerView.setPlaying(musicController.getPlayer().isStarted() && !musicController.getPlayer().isPaused());
        } else {
            playerView.setPlaying(false);
        }
    }

    @Override
    public void playPrevious() {
        if (musicController == null) {
            return;
        }
        musicController.checkPlaybackEnd();
    }

    @Override
    public void playNext() {
        if (musicController == null) {
            return;
        }
        musicController.refreshState();
    }

    // A tapped song of the list plays among the list's songs.
    @Override
    protected void openFile(FsEntry entry) {
        // Entries whose path is not playable media are ignored; playable ones start the player
        // service with that path and the page's current files.
        if (MediaFileCollectTask.isPlayableMedia(entry.getPath())) {
            activity.startService(FileOpenIntents.create(activity, entry.getPath(), getCurrentFiles()).setClass(activity, AudioPlayerService.class));
        }
    }

    // The player the page controls, for the host's playlist choice; null until it is bound.
    public AudioPlayer getPlayer() {
        // Returns null both before initViews creates the controller and while the controller has
        // no player.
        return musicController == null ? null : musicController.getPlayer();
    }
}
