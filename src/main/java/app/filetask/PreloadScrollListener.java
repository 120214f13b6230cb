package app.filetask;

import android.support.v7.widget.RecyclerView;

/**
 * Holds back thumbnail loading while a list is flung, and loads the thumbnails of the rows it
 * comes to rest on.
 */
public class PreloadScrollListener extends RecyclerView.OnScrollListener {
    private final FileThumbnailLoader loader;

    public PreloadScrollListener() {
        this(FileThumbnailLoader.getInstance());
    }

    public PreloadScrollListener(FileThumbnailLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        loader.setPaused(newState == RecyclerView.SCROLL_STATE_SETTLING);
    }
}
