package com.aldevio.avid.library.torrobex.walking.async;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Stand-in for the viewability library's background task base, which builds a command off the
 * main thread and publishes it on it.
 */
public abstract class AvidAsyncTask extends AsyncTask<Object, Void, String> {

    public interface StateProvider {
        JSONObject getPreviousState();

        void setPreviousState(JSONObject state);
    }

    protected final StateProvider stateProvider;

    public AvidAsyncTask(StateProvider stateProvider) {
        this.stateProvider = stateProvider;
    }
}
