package app.filetask;

import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.elderix.sdk.util.Logger;

import java.io.FileDescriptor;
import java.io.IOException;

import org.json.JSONObject;

/**
 * MediaEngine over Android's MediaPlayer, the one SdkManager gives its VideoPlayer. A released
 * player is replaced by a new one on the next data source.
 */
public class ResourceSource implements MediaEngine {
    private MediaPlayer player;
    private boolean prepared;
    private MediaPreparedListener completionListener;
    private MediaErrorListener endListener;
    private ErrorListener errorListener;

    private synchronized MediaPlayer player() {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    if (completionListener != null) {
                        completionListener.onCompletion(ResourceSource.this);
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (endListener != null) {
                        endListener.onMediaError(ResourceSource.this);
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    JSONObject codes = new JSONObject();
                    try {
                        codes.put("what", what).put("extra", extra);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    return errorListener != null && errorListener.onError(ResourceSource.this, codes);
                }
            });
        }
        return player;
    }

    @Override
    public void setDataSource(String path) throws IOException {
        prepared = false;
        player().reset();
        player().setDataSource(path);
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException {
        prepared = false;
        player().reset();
        player().setDataSource(fd);
    }

    @Override
    public void setSurface(Surface surface) {
        player().setSurface(surface);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        player().setDisplay(holder);
    }

    @Override
    public void prepareAsync() {
        player().prepareAsync();
    }

    /**
     * The engine's own property, as the video views read it before a clip is set: MediaPlayer draws
     * into a TextureView's Surface.
     */
    @Override
    public boolean isPrepared() {
        return true;
    }

    @Override
    public void start() {
        player().start();
    }

    @Override
    public void pause() {
        player().pause();
    }

    @Override
    public void stop() {
        player().stop();
        prepared = false;
    }

    @Override
    public synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void seekTo(int msec) {
        player().seekTo(msec);
    }

    @Override
    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return prepared ? player().getDuration() : 0;
    }

    @Override
    public void setVolume(float left, float right) {
        player().setVolume(left, right);
    }

    @Override
    public void setLooping(boolean looping) {
        player().setLooping(looping);
    }

    @Override
    public void setScalingMode(int mode) {
        if (prepared && (mode == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT
                || mode == MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)) {
            player().setVideoScalingMode(mode);
        }
    }

    @Override
    public void setCompletionListener(MediaPreparedListener listener) {
        this.completionListener = listener;
    }

    @Override
    public void setEndListener(MediaErrorListener listener) {
        this.endListener = listener;
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }
}
