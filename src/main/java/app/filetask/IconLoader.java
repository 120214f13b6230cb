package app.filetask;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads app icons off the main thread for an adapter. A miss returns null and starts a load; when
 * the icon is in, the adapter redraws and the next call returns it.
 */
public class IconLoader {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final BaseAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, Drawable> icons = new HashMap<String, Drawable>();
    // view key -> the package that view shows now, so a recycled view drops its old request
    private final HashMap<Integer, String> wanted = new HashMap<Integer, String>();

    public IconLoader(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public Drawable loadIcon(final String pkg, int viewKey) {
        Drawable icon = icons.get(pkg);
        if (icon != null) {
            return icon;
        }
        if (!wanted.containsValue(pkg)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final Drawable loaded = AppInfoCache.getInstance().loadIcon(pkg);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loaded != null && wanted.containsValue(pkg)) {
                                icons.put(pkg, loaded);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
        wanted.put(viewKey, pkg);
        return null;
    }

    /**
     * Drops the loaded icons and the pending requests; they load again when asked for.
     */
    public void refresh() {
        icons.clear();
        wanted.clear();
    }
}
