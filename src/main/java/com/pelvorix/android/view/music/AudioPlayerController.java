/*
 * Manages the app's connection to the audio playback service and passes the player's events on to
 * one PlaybackListener. attach starts the service and binds to it. When the binder arrives,
 * serviceConnection wraps it in a local player, installs the forwarding playerListener, loads
 * either the pending paths or the last stored playlist, and replays the player's current state to
 * the listener. The public control methods act on that player and report list changes through
 * onListUpdated. release sets the released flag, which silences every callback, then unbinds,
 * unregisters the two receivers and stops the player unless it is still playing or preparing.
 */
package com.pelvorix.android.view.music;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.app.AudioPlayer;
import com.pelvorix.android.pop.app.AudioPlayerService;
import com.pelvorix.android.pop.app.PopAudioPlayer;
import com.pelvorix.android.pop.view.ChannelInfo;

import app.filetask.PlaylistTrack;
import app.filetask.FileItemList;
import app.filetask.PlaylistManager;
import app.filetask.PlaylistState;

import java.util.List;

/**
 * Binds to the AudioPlayerService and relays the player's events to a PlaybackListener.
 */
public class AudioPlayerController {

    private static final String TAG = AudioPlayerController.class.getSimpleName();

    /**
     * Receives the player's events together with the controller's own notifications.
     */
    public static abstract class PlaybackListener implements PopAudioPlayer.PlayerListener {

        /**
         * Empty by default, so subclasses override it only if they need it; it is reached from
         * playerListener when the player reports a start.
         */
        public void onStart() {
        }

        /**
         * On position set.
         *
         * @param index the index
         * @param time  the time
         */
        public abstract void onPositionSet(int index, int time);

        /**
         * On list updated.
         *
         * @param index the index
         * @param play  the play
         */
        public abstract void onListUpdated(int index, boolean play);

        /**
         * Called from saveState while the controller is not released.
         */
        public abstract void onStop();

    }

    /**
     * Null until the service connection delivers a binder. It goes back to null on disconnect, and
     * for some channel values as soon as playback starts, so the methods check it before use.
     */
    private AudioPlayer player = null;
    private Context context;
    /**
     * When non-null on connection, these paths replace the now-playing list and take precedence
     * over the stored playlist.
     */
    private List<String> pendingPaths = null;
    private String currentPath = null;
    private String[] pathArray = null;
    /**
     * Guards bindService and unbindService so each runs once per bound period; unbindService
     * throws for a connection that is not bound.
     */
    private boolean bound = false;
    /**
     * Set by release and never cleared here; while true, no listener callback is delivered.
     */
    private boolean released = false;
    private boolean pendingFlag = false;
    /**
     * Captured by saveState; release uses it to choose between rebinding and unbinding for some
     * channel values.
     */
    private boolean wasPaused = false;
    /**
     * Filled by completionReceiver when a paused local track is stopped, and consumed by
     * resumeReceiver; -1 means nothing is saved.
     */
    int savedPosition = -1;
    int savedIndex = -1;
    private PlaybackListener listener = null;
    /**
     * Keeps startService to a single call per cycle; detachPlayer clears it after shutting the
     * player down, so the next attach starts the service again.
     */
    private boolean serviceStarted = false;
    private PlaylistState playlistState = new PlaylistState();
    /**
     * Handler() binds to the constructing thread's Looper, so the controller must be created on a
     * Looper thread.
     */
    private Handler handler = new Handler();
    /**
     * Copied from the player each time a playlist is found or loaded on connection.
     */
    private int savedRepeatMode = 0;
    private int savedShuffleMode = 0;

    /**
     * Every forwarded callback checks listener and released, so events that arrive after release
     * are dropped.
     */
    private PopAudioPlayer.PlayerListener playerListener = new PopAudioPlayer.PlayerListener() {

        public void onStart() {
            // For these channel values the binding is dropped as soon as playback starts; until
            // resume rebinds, controller methods that check player do nothing.
            if (ChannelInfo.channel.startsWith("Spreadtrum") || ChannelInfo.channel.equalsIgnoreCase("Huawei")) {
                unbindPlayerService();
                player = null;
            }
            if (listener != null && !released) {
                listener.onStart();
            }
        }

        @Override
        public void onTrackChanged(int index) {
            if (listener != null && !released) {
                listener.onTrackChanged(index);
            }
        }

        @Override
        public void onStopped(int index) {
            if (listener != null && !released) {
                listener.onStopped(index);
            }
        }

        @Override
        public void onPlaying(int index) {
            if (listener != null && !released) {
                listener.onPlaying(index);
            }
        }

        @Override
        public void onPaused(int index) {
            if (listener != null && !released) {
                listener.onPaused(index);
            }
        }

        @Override
        public void onResumed(int index) {
            if (listener != null && !released) {
                listener.onResumed(index);
            }
        }

        @Override
        public void onError(int index) {
            if (listener != null && !released) {
                listener.onError(index);
            }
        }

        @Override
        public void onCompletion(int index) {
            // The one-second wait on the callback thread lets the checks below see a track the
            // player moved on to by itself as preparing or started, and skip.
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
            }
            if (player != null && !player.isPreparing() && !player.isStarted()) {
                // -1 means no track follows, so the player is stopped. Otherwise completion is
                // forwarded only when the next index differs: finishing track 3 with next index 4
                // reports onCompletion(3), but next index 3 reports nothing.
                int i = player.getAutoNextIndex();
                if (i == -1) {
                    player.stop();
                } else if (i != index && listener != null && !released) {
                    listener.onCompletion(index);
                }
            }
        }

    };

    /**
     * May return null before the service connects or after it disconnects.
     */
    public AudioPlayer getPlayer() {
        return player;
    }

    /**
     * Attach.
     *
     * @param ctx the ctx
     */
    public void attach(Context ctx) {
        // Must be set before startServiceAndBind, because both service calls use this context; it
        // is also used later to unbind and unregister.
        context = ctx;
        startServiceAndBind();
    }

    /**
     * Sets the listener.
     *
     * @param listener the new listener
     */
    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * A started service keeps running after unbind; binding alone would let it stop once the last
     * client leaves.
     */
    private void startServiceAndBind() {
        if (!serviceStarted) {
            ContextWrapper wrapper = new ContextWrapper(context);
            wrapper.startService(new Intent(wrapper, AudioPlayerService.class));
            serviceStarted = true;
        }
        bindPlayerService();
    }

    private void bindPlayerService() {
        if (!bound) {
            // BIND_AUTO_CREATE creates the service if needed. bound is set before the connection
            // callback arrives, so player can still be null right after this call.
            context.bindService(new Intent(context, AudioPlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            bound = true;
        }
    }

    private void unbindPlayerService() {
        if (bound) {
            context.unbindService(serviceConnection);
            bound = false;
        }
    }

    /**
     * Lets an active, unpaused player keep running in the background; otherwise cancels
     * its notification and turns background running off.
     */
    public void pauseOrResume() {
        // A player that is started and not paused keeps running in the background; an idle or
        // paused one loses its notification and background flag.
        if (player != null) {
            if (player.isStarted() && !player.isPaused()) {
                player.setRunInBackground(true);
            } else {
                player.cancelNotification();
                player.setRunInBackground(false);
            }
        }
    }

    /**
     * Save state.
     */
    protected void saveState() {
        // Records the paused state and shows the notification only for a track that is actually
        // playing.
        if (player != null) {
            wasPaused = player.isPaused();
            if (player.isStarted() && !wasPaused) {
                player.showNotification();
            }
        }

        // These channel values drop the binding whenever the controller stops.
        if (ChannelInfo.channel.startsWith("Spreadtrum") || ChannelInfo.channel.equalsIgnoreCase("Huawei")) {
            unbindPlayerService();
        }
        if (listener != null && !released) {
            listener.onStop();
        }
    }

    /**
     * Detach.
     */
    protected void release() {
        // Because released is set first, the onStop inside the following saveState is not
        // delivered during release.
        released = true;
        pauseOrResume();
        saveState();
        // With a connected player the binding is always dropped. Without one, for the listed
        // channels, a saved paused state rebinds instead; onServiceConnected then sees released
        // and shuts the new player down.
        if (player != null) {
            unbindPlayerService();
        } else {
            if (ChannelInfo.channel.startsWith("Spreadtrum") || ChannelInfo.channel.equalsIgnoreCase("Huawei")) {
                if (wasPaused) {
                    wasPaused = false;
                    bindPlayerService();
                } else
                    unbindPlayerService();
            } else {
                unbindPlayerService();
            }
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver not registered on this
        // context; the catch absorbs that.
        try {
            if (!ChannelInfo.channel.equalsIgnoreCase("Market")) {
                context.unregisterReceiver(completionReceiver);
                context.unregisterReceiver(resumeReceiver);
            }
        } catch (Exception e) {
        }
        if (player != null) {
            detachPlayer(player);
        }
    }

    /**
     * The listener is removed first so no further events reach this controller. An idle or paused
     * player that is not preparing is stopped and shut down, and the service marked as not
     * started; a playing or preparing one is left running in the background.
     */
    private void detachPlayer(AudioPlayer player) {
        if (player != null) {
            player.setListener((PopAudioPlayer.PlayerListener) null);
            if ((!player.isStarted() || player.isPaused()) && !player.isPreparing()) {
                player.cancelNotification();
                player.setRunInBackground(false);
                player.stop();
                player.shutdown();
                serviceStarted = false;
            } else {
                player.setRunInBackground(true);
            }
        }
    }

    /**
     * Saves the position of a local track and stops the player.
     */
    private final BroadcastReceiver completionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (ChannelInfo.channel.equalsIgnoreCase("Market")) {
                    return;
                }
                if (player == null) {
                    return;
                }
                // Acts only when the player is both started and paused.
                if (!player.isStarted() || !player.isPaused()) {
                    return;
                }
                boolean save = false;
                // only tracks with a local path are saved
                FileItemList list = player.getPlaylist();
                // Bounds check so the current index is a valid item before its path is read.
                if (list != null && list.getItems().size() > player.getCurrentIndex()) {
                    String filePath = list.getItems().get(player.getCurrentIndex()).path;
                    if (filePath != null && (filePath.startsWith("/") || filePath.startsWith("file:///"))) {
                        save = true;
                    }
                }
                if (save) {
                    // The position is narrowed to int, which is the type savedPosition and
                    // restorePlayback use.
                    savedPosition = (int) player.getPosition();
                    savedIndex = player.getCurrentIndex();
                    player.cancelNotification();
                    player.stop();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Restores the saved track and position, if any.
     */
    private final BroadcastReceiver resumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (ChannelInfo.channel.equalsIgnoreCase("Market")) {
                    return;
                }
                // Restores only when both values are set and a player is connected; both are reset
                // either way, so a saved state is used at most once.
                if (savedIndex != -1 && savedPosition != -1 && player != null) {
                    restorePlayback(savedIndex, savedPosition);
                }
                savedIndex = -1;
                savedPosition = -1;
            } catch (Exception e) {
            }
        }
    };

    /**
     * Seeks back to the start once more than five seconds have played; otherwise stops
     * and hands the previous track to the listener.
     */
    public void checkPlaybackEnd() {
        if (player == null || player.getPlaylist() == null) {
            return;
        }
        // A preparing player also counts as playing.
        boolean playing = (player.isStarted() && !player.isPaused()) || player.isPreparing();
        boolean restarted = false;
        // At position 7000 while playing, the track seeks to 0 and nothing else happens. At 3000,
        // or when paused, the player stops and the previous index goes to the listener together
        // with the playing flag.
        if (playing && player.getPosition() > 5000) {
            restart();
            restarted = true;
        }
        if (!restarted) {
            int index = player.getPreviousIndex();
            player.stop();
            if (listener != null && !released) {
                listener.onListUpdated(index, playing);
            }
        }
    }

    /**
     * playAt, seekTo and pause run on a new thread, so onPositionSet below is normally delivered
     * before they finish.
     */
    private void restorePlayback(final int savedIndex, final int savedPosition) {
        if (player != null) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        player.playAt(savedIndex);
                        player.seekTo((long) savedPosition);
                        player.pause();
                    } catch (Exception exception) {
                    }
                }
            }.start();
        }
        if (listener != null && !released) {
            listener.onPositionSet(savedIndex, savedPosition);
        }
    }

    /**
     * Restart.
     */
    public void restart() {
        // Needs a connected player; callers here check player first.
        player.seekTo(0L);
    }

    /**
     * Toggle playback.
     *
     * @return true, if successful
     */
    public boolean togglePlayback() {
        if (player == null || player.getPlaylist() == null) {
            return false;
        }
        // Playing pauses, paused resumes, and anything else starts play. The method returns false
        // only without a player or playlist.
        if ((player.isStarted() && !player.isPaused()) || player.isPaused()) {
            if (player.isStarted() && !player.isPaused()) {
                player.pause();
            } else {
                player.resume();
            }
        } else {
            player.play();
        }
        return true;
    }

    /**
     * Stops the player and hands the next track to the listener.
     */
    public void refreshState() {
        if (player != null) {
            // playing is derived only from the paused flag, so an idle player also reports true.
            int index = player.getNextIndex();
            boolean playing = !player.isPaused();
            player.stop();
            if (listener != null && !released) {
                listener.onListUpdated(index, playing);
            }
        }
    }

    /**
     * Restore last playlist.
     */
    public void restoreLastPlaylist() {
        try {
            // The playlist is looked up by its title in the user playlists, with the root item as
            // the fallback. The start position comes from the last played path and defaults to 0.
            AppState appSettings = AppState.getInstance();
            PlaylistManager playlistManager = PlaylistManager.getInstance();
            FileItemList list = null;
            String path = appSettings.getLastPlaylistName();
            if (!TextUtils.isEmpty(path)) {
                List<FileItemList> userPlaylists = playlistManager.getItems();
                if (userPlaylists != null) {
                    for (FileItemList playlist : userPlaylists) {
                        if (playlist.getTitle().equals(path)) {
                            list = playlist;
                            break;
                        }
                    }
                }
            }
            // fall back to the default playlist
            if (list == null) {
                list = playlistManager.getRootItem();
            }
            // Without a connected player the list is not applied, but the listener is still told
            // the position.
            if (player != null) {
                player.setPlaylist(list);
            }
            int pos = 0;
            String filename = appSettings.getLastPlayedPath();
            if (!TextUtils.isEmpty(filename)) {
                int index = 0;
                for (PlaylistTrack item : list.getItems()) {
                    // The first matching path wins; with no match pos stays 0.
                    if (item.path.equals(filename)) {
                        pos = index;
                        break;
                    }
                    index++;
                }
            }
            if (listener != null && !released) {
                // play=false selects the track without starting it.
                listener.onListUpdated(pos, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        /* (non-Javadoc)
         * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
         */
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to the service's own binder type, so the service is reached
            // in-process.
            AudioPlayerService audioPlayerService = ((AudioPlayerService.AudioPlayerServiceBinder) service).getService();
            if (audioPlayerService != null) {
                player = new AudioPlayer.LocalAudioPlayer(audioPlayerService);
                player.setRunInBackground(false);
                playlistState = player.getPlaylistState();
                // A connection that completes after release, for these channel values, shuts the
                // new player down and unbinds instead of using it.
                if (released && (ChannelInfo.channel.startsWith("Spreadtrum") || ChannelInfo.channel.equalsIgnoreCase("Huawei"))) {
                    player.setListener((PopAudioPlayer.PlayerListener) null);
                    player.cancelNotification();
                    player.stop();
                    player.shutdown();
                    unbindPlayerService();
                } else {
                    // currentPath is cleared so loadPendingPlaylist sets it fresh from the new
                    // player.
                    player.setListener(playerListener);
                    currentPath = null;
                    loadPendingPlaylist();
                }
            }
        }

        /* (non-Javadoc)
         * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
         */
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the player reference is cleared; bound stays true, so no second bindService is
            // issued.
            player = null;
        }
    };

    private void loadPendingPlaylist() {
        int defaultIndex = 0;
        // If an existing play list is pending, it takes precedence
        if (pendingPaths != null) {
            player.stop();
            FileItemList playlist = PlaylistManager.getInstance().getNowPlayingList();
            if (playlist.id == -1L) {
                playlist.clear();
            } else {
                PlaylistManager.getInstance().setNowPlayingList((FileItemList) null);
                playlist = PlaylistManager.getInstance().getNowPlayingList();
            }
            for (int i = 0; i < pendingPaths.size(); i++) {
                playlist.addPath(pendingPaths.get(i));
            }
            player.setPlaylist(playlist);
            savedShuffleMode = player.getShuffleMode();
            savedRepeatMode = player.getRepeatMode();
            // The player's auto-next index is reported with play=true.
            int index = player.getAutoNextIndex();
            if (listener != null && !released) {
                listener.onListUpdated(index, true);
            }
        } else {
            // We have an already loaded playlist
            if (player.getPlaylist() != null) {
                savedShuffleMode = player.getShuffleMode();
                savedRepeatMode = player.getRepeatMode();
            } else {
                // restore previous playlist
                restoreLastPlaylist();
            }
        }
        // The player's state is replayed to the listener. Started and paused gives onPaused then
        // onTrackChanged; preparing gives onTrackChanged; playing gives onTrackChanged then
        // onPlaying. A stopped player with a non-empty list reports its current index, or 0 when
        // that is -1, as paused.
        currentPath = player.getCurrentPath();
        if (player.isStarted()) {
            int index = player.getCurrentIndex();
            if (player.isPaused()) {
                if (listener != null && !released) {
                    listener.onPaused(index);
                    listener.onTrackChanged(index);
                }
            } else if (player.isPreparing()) {
                if (listener != null && !released) {
                    listener.onTrackChanged(index);
                }
            } else {
                if (listener != null && !released) {
                    listener.onTrackChanged(index);
                    listener.onPlaying(index);
                }
            }
        } else if (player.getPlaylist() != null && !player.getPlaylist().getItems().isEmpty()) {
            int index = player.getCurrentIndex();
            if (index == -1)
                index = defaultIndex;
            if (listener != null && !released) {
                listener.onPaused(index);
                listener.onTrackChanged(index);
            }
        }
    }

    /**
     * Resume.
     */
    public void resume() {
        if (player != null) {
            // The forwarding listener is installed again, since detachPlayer may have cleared it.
            player.setListener(playerListener);
            if (player.isStarted()) {
                int index = player.getCurrentIndex();
                if (player.isPaused()) {
                    if (listener != null && !released) {
                        listener.onPaused(index);
                    }
                } else if (player.isPreparing()) {
                    if (listener != null && !released) {
                        listener.onTrackChanged(index);
                    }
                } else {
                    if (listener != null && !released) {
                        listener.onResumed(index);
                    }
                }
            } else if (player.isPaused()) {
                int index = player.getCurrentIndex();
                player.selectTrack(index);
                if (listener != null && !released) {
                    listener.onTrackChanged(index);
                }
            }
        } else {
            // With no player, these channel values rebind; onServiceConnected then reloads the
            // playlist and replays the state.
            if (ChannelInfo.channel.startsWith("Spreadtrum") || ChannelInfo.channel.equalsIgnoreCase("Huawei")) {
                bindPlayerService();
            }
        }
    }
}
