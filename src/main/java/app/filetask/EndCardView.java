package app.filetask;

import android.content.Context;
import android.widget.RelativeLayout;

import com.elderix.sdk.ui.view.card.BaseAdView;

/**
 * The layer a card lays under its top child for the end card shown after the video. It is told
 * the view's playback state listener and reports to it when the end card is shown.
 */
public class EndCardView extends RelativeLayout {
    private BaseAdView.ProgressListener stateListener;

    public EndCardView(Context context) {
        super(context);
    }

    public void setStateListener(BaseAdView.ProgressListener listener) {
        this.stateListener = listener;
    }

    /**
     * Shows the end card and reports the playback as complete (100).
     */
    public void show() {
        setVisibility(VISIBLE);
        if (stateListener != null) {
            stateListener.onProgress(100);
        }
    }
}
