/*
 * Base for the info items shown as percentages, holding a listener list that subclasses notify
 * when their value changes. notifyChanged delivers onInfoChanged to every registered listener on
 * the main thread. It runs directly when already there and otherwise posts to a main-looper
 * handler made on first need.
 */
package app.filetask;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class InfoItem  {

    /**
     * Default value returned by {@link #getDefaultValue()}.
     */
    public static final int INVALID_PERCENT = -1;

    protected Context context;

    private Handler handler;

    /**
     * Guarded by its own monitor in every access; duplicates are rejected, so each listener is
     * called once per change.
     */
    private List<OnInfoChangedListener> listeners = new ArrayList<InfoItem.OnInfoChangedListener>();

    public InfoItem(Context context) {
        this.context = context;
    }

    /**
     * Reached only through notifyChanged on the main thread; holding the lock blocks add and
     * remove from other threads during dispatch.
     */
    private void dispatchChanged() {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onInfoChanged(this);
            }
        }
    }

    /**
     * return the key string of this info item type
     */
    public abstract String getKey();

    public abstract int getPercent();

    public abstract String getTitle();

    public String getSubtitle() {
        return null;
    }

    public abstract Drawable getIcon();

    public int getDefaultValue() {
        return INVALID_PERCENT;
    }

    public abstract boolean isAvailable();

    public abstract void refresh();

    public void addListener(OnInfoChangedListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(OnInfoChangedListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Notifies the listeners on the main thread.
     */
    public void notifyChanged() {
        if (Looper.myLooper() == Looper.getMainLooper()){
            dispatchChanged();
        } else {
            // The handler is created on the first call made off the main thread and reused for
            // later posts.
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            handler.post(new Runnable() {

                @Override
                public void run() {
                    dispatchChanged();
                }
            });
        }
    }

    public static interface OnInfoChangedListener {
        public void onInfoChanged(InfoItem item);
    }
}
