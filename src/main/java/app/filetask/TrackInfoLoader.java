package app.filetask;

import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads the tags of playlist tracks on a worker thread, one request a row. The subclass tells
 * whether a request still belongs to its row and shows the loaded texts.
 */
public abstract class TrackInfoLoader {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static class ThumbnailRequest {
        public final int position;
        public final PlaylistTrack item;
        public final View view;
        public boolean active = true;

        public ThumbnailRequest(int position, PlaylistTrack item, View view) {
            this.position = position;
            this.item = item;
            this.view = view;
        }
    }

    protected abstract boolean isRequestValid(ThumbnailRequest request);

    protected abstract boolean onRequestLoaded(ThumbnailRequest request);

    /**
     * Loads the item shown in view; a request whose row shows another item by then is dropped.
     */
    public void load(int position, PlaylistTrack item, View view) {
        final ThumbnailRequest request = new ThumbnailRequest(position, item, view);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (isRequestValid(request)) {
                    request.item.loadInfo();
                    onRequestLoaded(request);
                }
            }
        });
    }
}
