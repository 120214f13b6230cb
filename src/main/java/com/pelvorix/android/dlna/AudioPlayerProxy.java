package com.pelvorix.android.dlna;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.AudioPlayer;
import com.pelvorix.android.pop.app.AudioPlayerService;
import com.pelvorix.dlna.render.player.PlayerCallback;
import com.pelvorix.dlna.render.player.PlayerProxy;

/**
 * The app's music player (AudioPlayerService, which PopAudioPlayer shows) as the player that the
 * controller of a song cast to this phone drives; it joins the renderer's players once the service
 * is bound. The song plays while the service has it started, paused too, so that the controller
 * reads it paused and not stopped, until it ends. Its volume is the phone's music volume. The
 * controller's commands run on the main thread, where the player's screen hears of them.
 */
class AudioPlayerProxy extends Handler implements PlayerProxy, ServiceConnection {
    private static final int STOP = 0;
    private static final int PAUSE = 1;
    private static final int PLAY = 2;
    private static final int SEEK = 3;

    private final AudioManager audioManager = (AudioManager) FexApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
    private AudioPlayer player;

    AudioPlayerProxy() {
        super(Looper.getMainLooper());
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        player = new AudioPlayer.LocalAudioPlayer(((AudioPlayerService.AudioPlayerServiceBinder) service).getService());
        DlnaManager.getInstance().mediaPlayers.registerPlayerProxy(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case STOP:
                player.stop();
                FexApplication.getInstance().unbindService(this);
                break;
            case PAUSE:
                player.pause();
                break;
            case PLAY:
                player.resume();
                break;
            case SEEK:
                player.seekTo((Long) msg.obj);
                break;
        }
    }

    @Override
    public void stop() {
        sendEmptyMessage(STOP);
    }

    @Override
    public boolean isPlaying() {
        return player.isStarted();
    }

    @Override
    public void setVolume(float percentage) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(percentage * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);
    }

    @Override
    public void seekTo(long msec) {
        sendMessage(obtainMessage(SEEK, msec));
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return player.getPosition();
    }

    @Override
    public void pause() {
        sendEmptyMessage(PAUSE);
    }

    @Override
    public void play() {
        sendEmptyMessage(PLAY);
    }

    // The screen follows the player itself.
    @Override
    public PlayerCallback getCallback() {
        return null;
    }

    @Override
    public float getVolume() {
        return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
}
