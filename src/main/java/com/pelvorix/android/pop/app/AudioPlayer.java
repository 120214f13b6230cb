package com.pelvorix.android.pop.app;

import app.filetask.PlaylistTrack;
import app.filetask.FileItemList;
import app.filetask.PlaylistState;

/**
 * A music player's controls and state. Indexes are positions in the playlist, -1 for none; times
 * are in milliseconds. A started player is playing, paused or preparing its track.
 */
public interface AudioPlayer {
    boolean isStarted();

    boolean isPaused();

    boolean isPreparing();

    void play();

    void playAt(int index);

    /**
     * Makes index the current track, stopped.
     */
    void selectTrack(int index);

    void pause();

    void resume();

    void stop();

    void seekTo(long position);

    long getPosition();

    long getDuration();

    FileItemList getPlaylist();

    void setPlaylist(FileItemList list);

    PlaylistState getPlaylistState();

    int getCurrentIndex();

    /**
     * The track after the current one when it ends by itself: -1 after the last.
     */
    int getAutoNextIndex();

    /**
     * The track the next button plays: after the last comes the first.
     */
    int getNextIndex();

    int getPreviousIndex();

    int getShuffleMode();

    int getRepeatMode();

    PlaylistTrack getCurrentItem();

    String getCurrentPath();

    String getTitle();

    String getArtist();

    void setListener(PopAudioPlayer.PlayerListener listener);

    /**
     * Off: the player stops once no screen is bound to it.
     */
    void setRunInBackground(boolean background);

    void showNotification();

    void cancelNotification();

    void shutdown();

    /**
     * The player of this device, in AudioPlayerService.
     */
    class LocalAudioPlayer implements AudioPlayer {
        private final AudioPlayerService service;

        public LocalAudioPlayer(AudioPlayerService service) {
            this.service = service;
        }

        @Override
        public boolean isStarted() {
            return service.isStarted();
        }

        @Override
        public boolean isPaused() {
            return service.isPaused();
        }

        @Override
        public boolean isPreparing() {
            return service.isPreparing();
        }

        @Override
        public void play() {
            service.play();
        }

        @Override
        public void playAt(int index) {
            service.playAt(index);
        }

        @Override
        public void selectTrack(int index) {
            service.selectTrack(index);
        }

        @Override
        public void pause() {
            service.pause();
        }

        @Override
        public void resume() {
            service.resume();
        }

        @Override
        public void stop() {
            service.stop();
        }

        @Override
        public void seekTo(long position) {
            service.seekTo(position);
        }

        @Override
        public long getPosition() {
            return service.getPosition();
        }

        @Override
        public long getDuration() {
            return service.getDuration();
        }

        @Override
        public FileItemList getPlaylist() {
            return service.getPlaylistState().playlist;
        }

        @Override
        public void setPlaylist(FileItemList list) {
            service.setPlaylist(list);
        }

        @Override
        public PlaylistState getPlaylistState() {
            return service.getPlaylistState();
        }

        @Override
        public int getCurrentIndex() {
            return service.getPlaylistState().currentIndex;
        }

        @Override
        public int getAutoNextIndex() {
            return service.getAutoNextIndex();
        }

        @Override
        public int getNextIndex() {
            return service.getNextIndex();
        }

        @Override
        public int getPreviousIndex() {
            return service.getPreviousIndex();
        }

        @Override
        public int getShuffleMode() {
            return service.getPlaylistState().shuffleMode;
        }

        @Override
        public int getRepeatMode() {
            return service.getPlaylistState().repeatMode;
        }

        @Override
        public PlaylistTrack getCurrentItem() {
            return service.getPlaylistState().getCurrent();
        }

        @Override
        public String getCurrentPath() {
            PlaylistTrack item = service.getPlaylistState().getCurrent();
            return item == null ? null : item.path;
        }

        @Override
        public String getTitle() {
            PlaylistTrack item = service.getPlaylistState().getCurrent();
            return item == null ? null : item.title;
        }

        @Override
        public String getArtist() {
            PlaylistTrack item = service.getPlaylistState().getCurrent();
            return item == null ? null : item.subtitle;
        }

        @Override
        public void setListener(PopAudioPlayer.PlayerListener listener) {
            service.setListener(listener);
        }

        @Override
        public void setRunInBackground(boolean background) {
            service.setRunInBackground(background);
        }

        @Override
        public void showNotification() {
            service.showNotification();
        }

        @Override
        public void cancelNotification() {
            service.cancelNotification();
        }

        @Override
        public void shutdown() {
            service.shutdown();
        }
    }
}
