package com.elderix.sdk.media;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.elderix.sdk.cache.CacheStore;
import com.elderix.sdk.scheduler.EventDispatcher;
import com.elderix.sdk.util.Logger;

import java.lang.ref.WeakReference;

/**
 * Knows the app's current Activity, which views that need one (IAS, full-screen ads) ask for.
 * Attached to the Application it follows every started Activity; attached to an Activity it takes
 * that one.
 */
public class ActivityLifecycleHelper {
    private final boolean debug;
    private WeakReference<Activity> current = new WeakReference<Activity>(null);
    private boolean registered;

    public ActivityLifecycleHelper(boolean debug, Context context) {
        this.debug = debug;
    }

    public void attach(Context context, CacheStore settings, EventDispatcher eventBus) {
        if (context instanceof Activity) {
            current = new WeakReference<Activity>((Activity) context);
        } else if (context != null && context.getApplicationContext() instanceof Application && !registered) {
            registered = true;
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Callbacks());
        }
    }

    public Activity getActivity() {
        return current.get();
    }

    private class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            current = new WeakReference<Activity>(activity);
            if (debug) {
                Logger.logDebug("current activity %s", activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            current = new WeakReference<Activity>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (current.get() == activity) {
                current = new WeakReference<Activity>(null);
            }
        }
    }
}
