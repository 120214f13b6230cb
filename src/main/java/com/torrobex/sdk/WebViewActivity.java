/*
 * Hosts a WebViewDelegate and forwards each lifecycle event to it. Every Exception and Error is
 * caught and reported through ErrorLogger, so the activity does not crash. A failure during
 * creation or resume also finishes the activity. Most events call the superclass first, while back
 * press, state saving and destroy let the delegate act before the superclass.
 */
package com.torrobex.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import app.filetask.ErrorLogger;
import app.filetask.WebViewDelegate;

public class WebViewActivity extends Activity {

    private WebViewDelegate delegate = null;

    @Override
    public void onBackPressed() {
        // If a delegate exists, it handles back on its own and super is skipped. When there is
        // none, or it throws, the default back behaviour runs.
        try {
            if (this.delegate != null) {
                this.delegate.handleBackPressed();
                return;
            }
        } catch (Exception e) {
            ErrorLogger.report(e);
        } catch (Error e) {
            ErrorLogger.report(e);
        }

        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            if (this.delegate != null) {
                this.delegate.handleConfigurationChanged(newConfig);
            }
        } catch (Exception e) {
            ErrorLogger.report(e);
        } catch (Error e) {
            ErrorLogger.report(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            // The delegate is assigned before handleCreate runs, so if handleCreate throws, later
            // callbacks such as onDestroy still reach it.
            this.delegate = new WebViewDelegate(this);
            this.delegate.handleCreate(savedInstanceState);
        } catch (Exception e) {
            ErrorLogger.report(e);
            // A failed setup ends the activity instead of leaving it running without a working
            // delegate.
            this.finish();
        } catch (Error e) {
            ErrorLogger.report(e);
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (this.delegate != null) {
                this.delegate.handleDestroy();
            }
        } catch (Exception e) {
            ErrorLogger.report(e);
        } catch (Error e) {
            ErrorLogger.report(e);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            if (this.delegate != null) {
                this.delegate.handlePause();
            }
        } catch (Exception e) {
            ErrorLogger.report(e);
        } catch (Error e) {
            ErrorLogger.report(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            if (this.delegate != null) {
                this.delegate.handleResume();
            }
        } catch (Exception e) {
            ErrorLogger.report(e);
            // A failed resume ends the activity, the same way a failed onCreate does.
            this.finish();
        } catch (Error e) {
            ErrorLogger.report(e);
            this.finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            if (this.delegate != null) {
                // The delegate writes into outState before the superclass adds its own state to
                // the same bundle.
                this.delegate.handleSaveInstanceState(outState);
            }
        } catch (Exception e) {
            ErrorLogger.report(e);
        } catch (Error e) {
            ErrorLogger.report(e);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            if (this.delegate != null) {
                this.delegate.handleStop();
            }
        } catch (Exception e) {
            ErrorLogger.report(e);
        } catch (Error e) {
            ErrorLogger.report(e);
        }
    }
}
