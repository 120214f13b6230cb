package com.pelvorix.android.pop.app.messagebox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.filetask.AdManager;
import app.filetask.AdSlot;
import app.filetask.BaseConfig;
import app.filetask.ConfigListener;
import app.filetask.SlotLoadListener;
import app.filetask.TaskConfigStore;
import com.pelvorix.android.pop.view.utils.RecommendConfig;
import com.pelvorix.android.ui.topclassify.ClassifyConfig;

/**
 * Holds the app's remote config slots, one manager each, made and loaded on first use; the load
 * listeners hear of every slot's config.
 */
public class MessageBoxManager {
    private static MessageBoxManager instance;
    private final Map<String, AdManager> managers = new HashMap<String, AdManager>();
    private final List<SlotLoadListener> loadListeners = new ArrayList<SlotLoadListener>();

    public static synchronized MessageBoxManager getInstance() {
        if (instance == null) {
            instance = new MessageBoxManager();
        }
        return instance;
    }

    /**
     * The slot's manager; null for a slot this app reads no config for.
     */
    public synchronized AdManager getAdManager(final String slot) {
        AdManager manager = this.managers.get(slot);
        if (manager == null) {
            if (AdSlot.DELETE_FILE.equals(slot)) {
                manager = new TaskConfigStore();
            } else if (AdSlot.MESSAGE_BOX.equals(slot)) {
                manager = new MessageBoxAdManager();
            } else if (AdSlot.CLASSIFY_SORT.equals(slot)) {
                manager = new ClassifyConfig();
            } else if (AdSlot.OPEN_RECOMMEND.equals(slot)) {
                manager = new RecommendConfig();
            } else {
                return null;
            }
            this.managers.put(slot, manager);
            manager.addConfigListener(new SlotListener(slot));
            manager.load();
        }
        return manager;
    }

    public void addLoadListener(SlotLoadListener listener) {
        synchronized (this.loadListeners) {
            this.loadListeners.add(listener);
        }
    }

    public void removeLoadListener(SlotLoadListener listener) {
        synchronized (this.loadListeners) {
            this.loadListeners.remove(listener);
        }
    }

    /**
     * Tells the load listeners of the slot's config; null when it could not be loaded.
     */
    public void notifyLoaded(String slot, BaseConfig config) {
        new SlotListener(slot).onConfig(config);
    }

    private class SlotListener implements ConfigListener {
        private final String slot;

        SlotListener(String slot) {
            this.slot = slot;
        }

        @Override
        public void onConfig(BaseConfig config) {
            List<SlotLoadListener> copy;
            synchronized (loadListeners) {
                copy = new ArrayList<SlotLoadListener>(loadListeners);
            }
            for (SlotLoadListener listener : copy) {
                listener.onLoaded(this.slot, config);
            }
        }
    }
}
