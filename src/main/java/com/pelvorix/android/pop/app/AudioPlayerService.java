package com.pelvorix.android.pop.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.FileUtils;

import app.filetask.PlaylistTrack;
import app.filetask.FileItemList;
import app.filetask.PlaylistManager;
import app.filetask.PlaylistState;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the music: one media player going through a playlist, with the player's events going to
 * one listener. Started with files (the intent's data, or its clip for several), it plays them as
 * the chosen files' list, from the data's file. Screens bind to it and control it through AudioPlayer.LocalAudioPlayer.
 */
public class AudioPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final int NOTIFICATION_ID = 2;
    private static final String CHANNEL_ID = "audio_player";

    public class AudioPlayerServiceBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    private final IBinder binder = new AudioPlayerServiceBinder();
    private final PlaylistState state = new PlaylistState();
    private MediaPlayer mediaPlayer;
    private PopAudioPlayer.PlayerListener listener;
    private boolean started;
    private boolean paused;
    private boolean preparing;
    private boolean runInBackground;
    // A seek asked for while the track prepares, done once it is prepared; -1 for none.
    private long pendingSeek = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        List<String> paths = getPaths(intent);
        if (!paths.isEmpty()) {
            stop();
            PlaylistManager manager = PlaylistManager.getInstance();
            if (manager.getNowPlayingList().id != -1L) {
                manager.setNowPlayingList(null);
            }
            FileItemList list = manager.getNowPlayingList();
            list.clear();
            for (String path : paths) {
                list.addPath(path);
            }
            setPlaylist(list);
            // the song chosen among them, else the first
            playAt(Math.max(0, intent.getData() == null ? 0 : paths.indexOf(intent.getData().getPath())));
        }
        return START_NOT_STICKY;
    }

    private static List<String> getPaths(Intent intent) {
        List<String> paths = new ArrayList<String>();
        if (intent == null) {
            return paths;
        }
        ClipData clip = intent.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                addPath(paths, clip.getItemAt(i).getUri());
            }
        } else {
            addPath(paths, intent.getData());
        }
        return paths;
    }

    // a file, or a song cast to this phone
    private static void addPath(List<String> paths, Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) {
            paths.add(uri.getPath());
        } else if (uri != null && "http".equals(uri.getScheme())) {
            paths.add(uri.toString());
        }
    }

    /**
     * With background running off, the player stops once the last screen unbinds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (!runInBackground) {
            shutdown();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isPreparing() {
        return preparing;
    }

    public PlaylistState getPlaylistState() {
        return state;
    }

    public void setListener(PopAudioPlayer.PlayerListener listener) {
        this.listener = listener;
    }

    public void setRunInBackground(boolean background) {
        runInBackground = background;
    }

    private int size() {
        return state.playlist == null ? 0 : state.playlist.getItems().size();
    }

    public int getAutoNextIndex() {
        return state.currentIndex + 1 < size() ? state.currentIndex + 1 : -1;
    }

    public int getNextIndex() {
        return size() == 0 ? -1 : (state.currentIndex + 1) % size();
    }

    public int getPreviousIndex() {
        return size() == 0 ? -1 : (state.currentIndex <= 0 ? size() : state.currentIndex) - 1;
    }

    public void setPlaylist(FileItemList list) {
        state.playlist = list;
        state.currentIndex = -1;
        PlaylistManager.getInstance().setNowPlayingList(list);
    }

    public void selectTrack(int index) {
        if (started) {
            stop();
        }
        if (index >= 0 && index < size()) {
            state.currentIndex = index;
        }
    }

    /**
     * Plays the current track from its start, or the first one when none is current.
     */
    public void play() {
        playAt(state.currentIndex == -1 ? getAutoNextIndex() : state.currentIndex);
    }

    public void playAt(int index) {
        if (index < 0 || index >= size()) {
            return;
        }
        state.currentIndex = index;
        started = true;
        paused = false;
        preparing = true;
        pendingSeek = -1;
        if (listener != null) {
            listener.onStart();
        }
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(state.getCurrent().path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        preparing = false;
        PlaylistTrack item = state.getCurrent();
        if (!item.isLoaded()) {
            item.loadInfo();
        }
        if (pendingSeek >= 0) {
            player.seekTo((int) pendingSeek);
        }
        if (!paused) {
            player.start();
        }
        state.save();
        if (listener != null) {
            listener.onTrackChanged(state.currentIndex);
            if (paused) {
                listener.onPaused(state.currentIndex);
            } else {
                listener.onPlaying(state.currentIndex);
            }
        }
    }

    /**
     * Goes on with the next track, if any, and then tells of the end.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        int index = state.currentIndex;
        started = false;
        int next = getAutoNextIndex();
        if (next != -1) {
            playAt(next);
        }
        if (listener != null) {
            listener.onCompletion(index);
        }
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        started = false;
        paused = false;
        preparing = false;
        if (listener != null) {
            listener.onError(state.currentIndex);
        }
        return true;
    }

    public void pause() {
        if (!started || paused) {
            return;
        }
        if (!preparing) {
            mediaPlayer.pause();
        }
        paused = true;
        if (listener != null) {
            listener.onPaused(state.currentIndex);
        }
    }

    public void resume() {
        if (!started || !paused) {
            return;
        }
        paused = false;
        if (!preparing) {
            mediaPlayer.start();
        }
        if (listener != null) {
            listener.onPlaying(state.currentIndex);
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        mediaPlayer.reset();
        started = false;
        paused = false;
        preparing = false;
        if (listener != null) {
            listener.onStopped(state.currentIndex);
        }
    }

    public void seekTo(long position) {
        if (preparing) {
            pendingSeek = position;
        } else if (started) {
            mediaPlayer.seekTo((int) position);
        }
    }

    public long getPosition() {
        return started && !preparing ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return started && !preparing ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Keeps playing after the screen is left, with an ongoing notification that opens the player.
     */
    public void showNotification() {
        PlaylistTrack item = state.getCurrent();
        if (item == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.music_player), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, PopAudioPlayer.class), PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(item.title != null ? item.title : FileUtils.getFileName(item.path))
                .setContentIntent(open).setOngoing(true);
        startForeground(NOTIFICATION_ID, builder.build());
    }

    public void cancelNotification() {
        stopForeground(true);
    }

    public void shutdown() {
        stop();
        cancelNotification();
        stopSelf();
    }
}
