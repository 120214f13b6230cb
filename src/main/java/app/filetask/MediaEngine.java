package app.filetask;

import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * The player the SDK's video views drive through VideoPlayer: one media source at a time, shown
 * on a Surface or a SurfaceHolder. ResourceSource plays with Android's MediaPlayer; a VPAID
 * controller plays through a web page.
 * <p>
 * Listeners: the completion listener fires once the source is prepared (its loading completed),
 * the end listener when playback reached the end of the media, the error listener on a playback
 * error (returning false also ends playback).
 */
public interface MediaEngine {
    void setDataSource(String path) throws IOException;

    void setDataSource(FileDescriptor fd) throws IOException;

    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder holder);

    void prepareAsync();

    boolean isPrepared();

    void start();

    void pause();

    void stop();

    void release();

    boolean isPlaying();

    void seekTo(int msec);

    int getCurrentPosition();

    int getDuration();

    void setVolume(float left, float right);

    void setLooping(boolean looping);

    /**
     * MediaPlayer's video scaling mode: 1 fits the video in the view, 2 crops it to fill it; other
     * values keep the current mode.
     */
    void setScalingMode(int mode);

    void setCompletionListener(MediaPreparedListener listener);

    void setEndListener(MediaErrorListener listener);

    void setErrorListener(ErrorListener listener);
}
