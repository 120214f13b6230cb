package com.pelvorix.android.pop.app.messagebox;

import java.util.HashMap;
import java.util.Map;

import app.filetask.AdManager;
import app.filetask.AdSlot;
import app.filetask.TaskConfigStore;

/**
 * Holds the app's remote config slots, one manager each, made and loaded on first use.
 */
public class MessageBoxManager {
    private static MessageBoxManager instance;
    private final Map<String, AdManager> managers = new HashMap<String, AdManager>();

    public static synchronized MessageBoxManager getInstance() {
        if (instance == null) {
            instance = new MessageBoxManager();
        }
        return instance;
    }

    /**
     * The slot's manager; null for a slot this app reads no config for.
     */
    public synchronized AdManager getManager(String slot) {
        AdManager manager = this.managers.get(slot);
        if (manager == null) {
            if (AdSlot.DELETE_FILE.equals(slot)) {
                manager = new TaskConfigStore();
            } else {
                return null;
            }
            this.managers.put(slot, manager);
            manager.load();
        }
        return manager;
    }
}
