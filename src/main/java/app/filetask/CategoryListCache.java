package app.filetask;

import com.pelvorix.android.pop.FexApplication;

import java.io.File;

/**
 * The files of one category of the file index ("audio", "video", "text") on every storage, kept
 * in a cache file of the app; the page shown is refreshed when a scan finds them changed.
 */
public class CategoryListCache extends FileListCache {
    private final String category;

    public CategoryListCache(String category) {
        this.category = category;
    }

    @Override
    protected String getCachePath() {
        return new File(FexApplication.getInstance().getCacheDir(), "category_" + category).getPath();
    }

    @Override
    protected String getCategory() {
        return category;
    }

    @Override
    protected boolean shouldNotify() {
        return true;
    }

    // The page shows its own loading state.
    @Override
    protected void setLoading(boolean loading) {
    }
}
