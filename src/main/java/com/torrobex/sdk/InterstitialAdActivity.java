/*
 * Hosts an interstitial by forwarding Android lifecycle events to an
 * InterstitialAdActivityController, which is created in the constructor with this activity.
 * onDestroy hands off to the controller and then drops it. After that, callbacks that check for
 * null either fall back to the framework or do nothing.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import app.filetask.InterstitialAdActivityController;

/**
 * Activity that hosts the interstitial ad.
 */
public class InterstitialAdActivity extends Activity {

    private InterstitialAdActivityController controller = null;

    /**
     * The controller exists from construction onward, before any lifecycle callback, so each
     * callback below can reach it.
     */
    public InterstitialAdActivity() {
        super();
        this.controller = new InterstitialAdActivityController(this);
    }

    @Override
    public void onBackPressed() {
        // Back presses go to the controller while it exists. The default Activity back behaviour
        // is used only after onDestroy has cleared it.
        if (this.controller != null) {
            this.controller.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        this.controller.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, as the framework requires, before the controller sees the
        // saved state.
        super.onCreate(savedInstanceState);

        if (this.controller != null) {
            this.controller.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {

        // The reference is nulled after the controller's own onDestroy so that no later callback
        // reaches a destroyed controller.
        if (this.controller != null) {
            this.controller.onDestroy();
            this.controller = null;
        }

        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (this.controller != null) {
            this.controller.onNewIntent(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.controller != null) {
            this.controller.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.controller != null) {
            this.controller.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // The controller writes into outState before super saves the view hierarchy, so both end
        // up in the same bundle.
        if (this.controller != null) {
            this.controller.onSaveInstanceState(outState);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (this.controller != null) {
            this.controller.onStop();
        }
    }

}
