package com.pelvorix.android.view.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.R;

/**
 * The player's panel: track name, artist and file, a progress bar, and the previous, play/pause
 * and next buttons, whose clicks go to the OnPlayerViewListener.
 */
public class MusicPlayerView extends LinearLayout implements View.OnClickListener {
    public interface OnPlayerViewListener {
        /** The play/pause button: toggle playback. */
        void refreshPlayState();

        void playPrevious();

        void playNext();
    }

    private final TextView nameView;
    private final TextView authorView;
    private final TextView pathView;
    private final ProgressBar progressBar;
    private final Button playButton;
    private OnPlayerViewListener listener;

    public MusicPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.music_player_view, this, true);
        nameView = (TextView) findViewById(R.id.music_name);
        authorView = (TextView) findViewById(R.id.music_author);
        pathView = (TextView) findViewById(R.id.music_path);
        progressBar = (ProgressBar) findViewById(R.id.music_progress);
        playButton = (Button) findViewById(R.id.music_play);
        playButton.setOnClickListener(this);
        findViewById(R.id.music_previous).setOnClickListener(this);
        findViewById(R.id.music_next).setOnClickListener(this);
    }

    public void setOnPlayerViewListener(OnPlayerViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == playButton) {
            listener.refreshPlayState();
        } else if (v.getId() == R.id.music_previous) {
            listener.playPrevious();
        } else {
            listener.playNext();
        }
    }

    /**
     * Shows position of total; an unknown total (0 or less) shows no progress.
     */
    public void setProgress(long position, long total) {
        progressBar.setProgress(total <= 0 ? 0 : (int) (position * progressBar.getMax() / total));
    }

    public void setPlaying(boolean playing) {
        playButton.setText(playing ? R.string.music_pause : R.string.music_play);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setAuthor(String author) {
        authorView.setText(author);
    }

    public void setMusicPath(String path) {
        pathView.setText(path);
    }

    /**
     * No track: empty texts and bar, the play button.
     */
    public void reset() {
        setName("");
        setAuthor("");
        setMusicPath("");
        setProgress(0, 0);
        setPlaying(false);
    }
}
