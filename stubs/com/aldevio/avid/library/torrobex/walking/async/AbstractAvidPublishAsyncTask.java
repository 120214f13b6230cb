package com.aldevio.avid.library.torrobex.walking.async;

import com.aldevio.avid.library.torrobex.registration.AvidAdSessionRegistry;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * Stand-in for the viewability library's base of the tasks that publish a view-tree state to the
 * sessions named by id.
 */
public abstract class AbstractAvidPublishAsyncTask extends AvidAsyncTask {
    protected final AvidAdSessionRegistry adSessionRegistry;
    protected final HashSet<String> sessionIds;
    protected final JSONObject state;
    protected final double timestamp;

    public AbstractAvidPublishAsyncTask(StateProvider stateProvider, AvidAdSessionRegistry registry, HashSet<String> sessionIds, JSONObject state, double timestamp) {
        super(stateProvider);
        this.adSessionRegistry = registry;
        this.sessionIds = new HashSet<>(sessionIds);
        this.state = state;
        this.timestamp = timestamp;
    }

    @Override
    protected void onPostExecute(String command) {
    }
}
