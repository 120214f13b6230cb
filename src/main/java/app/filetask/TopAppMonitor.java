package app.filetask;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that polls the foreground package every 500 ms on the main looper and reports changes
 * to listeners. Polling runs only while the screen is on and at least one listener is registered.
 */
public class TopAppMonitor {

	private static final String LOG_TAG = "ALFMS";
	private static final boolean debugLogging = Log.isLoggable(LOG_TAG, Log.VERBOSE);

	private static volatile TopAppMonitor instance;

	private final ActivityManager activityManager;
	private final TopAppPoller poller = new TopAppPoller();
	private List<PackageListener> listeners = new ArrayList<PackageListener>();

	private String[] lastPackages;

	private PowerManager powerManager;
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				poller.onScreenOff();
			} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				if (hasListeners()) {
					poller.onScreenOn();
				}
			}
		}
	};

	/**
	 * The screen receiver is registered on the context given here and is never unregistered.
	 */
	private TopAppMonitor(Context context) {
		super();
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		context.registerReceiver(screenReceiver, filter);
	}

	/**
	 * Only the first caller's context is used. Later contexts are ignored.
	 */
	public static TopAppMonitor getInstance(Context context) {
		if (instance == null) {
			synchronized (TopAppMonitor.class) {
				if (instance == null) {
					instance = new TopAppMonitor(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Called only from poller runs on the main looper. The first non-null result only records a
	 * baseline and fires no event. Each later change sends "left" with the old packages and then
	 * "entered" with the new ones to every listener, in that order.
	 */
	private void updateTopPackages(String[] topPackages) {
		// all null pkgs info will be ignored.
		if (topPackages == null) {
			return;
		}
		if (lastPackages == null) {
			lastPackages = topPackages;
			return;
		}
		if (!sameArray(lastPackages, topPackages)) {
			// leave event
			synchronized (listeners) {
				for (PackageListener listener : listeners) {
					listener.onPackagesLeft(lastPackages);
					listener.onPackagesEntered(topPackages);
				}
			}
			lastPackages = topPackages;
		}
	}

	/**
	 * Needs non-null arrays with non-null elements. The comparison depends on order, so the same
	 * packages in a different order count as a change.
	 */
	private boolean sameArray(String[] first, String[] second) {
		if (first.length != second.length) {
			return false;
		}

		for (int i = 0; i < first.length; i++) {
			if (!first[i].equals(second[i])) {
				return false;
			}
		}

		return true;
	}

	private boolean hasListeners() {
		return !listeners.isEmpty();
	}

	public void addListener(PackageListener listener) {

		if (listener == null) {
			throw new IllegalArgumentException("Null arg is not acceptable.");
		}

		synchronized (listeners) {
			listeners.add(listener);

			// start polling
			if (powerManager.isScreenOn()) {
				// Polling starts only while the screen is on. Otherwise the next screen-on
				// broadcast starts it. Adding a listener again while polling is harmless, because
				// run() clears duplicates.
				poller.scheduleCheck();
			}
		}
	}

	public void removeListener(PackageListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (listeners) {
			if (listeners.remove(listener)) {

				if (!hasListeners()) {
					// stop polling
					poller.cancelPendingCheck();
				}
			}
		}
	}

	private class TopAppPoller implements Runnable {

		private final Handler handler = new Handler(Looper.getMainLooper());

		void scheduleCheck() {
			handler.postDelayed(this, 500);
		}

		/**
		 * The removal is posted, so it runs on the main looper after messages already queued.
		 */
		void cancelPendingCheck() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					handler.removeCallbacks(TopAppPoller.this);
				}
			});
		}

		void onScreenOn() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// notify top package
					if (lastPackages != null) {
						synchronized (listeners) {
							for (PackageListener listener : listeners) {
								listener.onPackagesEntered(lastPackages);
							}
						}

					}
				}
			});
			scheduleCheck();
		}

		/**
		 * Runs whether or not any listeners are registered. Listeners get "left" for the last
		 * known packages.
		 */
		void onScreenOff() {
			cancelPendingCheck();
			handler.post(new Runnable() {
				@Override
				public void run() {
					// notify top package left
					if (lastPackages != null) {
						synchronized (listeners) {
							for (PackageListener listener : listeners) {
								listener.onPackagesLeft(lastPackages);
							}
						}

					}
				}
			});
		}

		@Override
		public void run() {

			// Drops any extra queued copies of this runnable, so only one check stays pending
			// after the repost below.
			handler.removeCallbacks(this);

			// From Lollipop on, the first running process counts only if its importance is
			// foreground. Earlier releases use the top activity of the first running task.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

				List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();

				if (list != null && list.size() > 0) {
					ActivityManager.RunningAppProcessInfo info = list.get(0);
					if (info != null) {
						if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
							if (info.pkgList != null && info.pkgList.length > 0) {
								updateTopPackages(info.pkgList);
							} else {
								if (debugLogging) {
									Log.e(LOG_TAG, "L top running info null or empty pkgList for process:%s" + info.processName);
								}
							}
						} else {
							if (debugLogging) {
								Log.e(LOG_TAG, "L top running process:%s importance not IMPORTANCE_FOREGROUND" + info.processName);
							}
						}
					} else {
						if (debugLogging) {
							Log.e(LOG_TAG, "L top running null");
						}
					}
				} else {
					if (debugLogging) {
						Log.w(LOG_TAG, "L top running list null");
					}
				}

			} else {
				List<ActivityManager.RunningTaskInfo> taskList =
						activityManager.getRunningTasks(1);
				if (taskList != null && !taskList.isEmpty()) {
					ActivityManager.RunningTaskInfo taskInfo = taskList.get(0);
					if (taskInfo != null) {
						ComponentName top = taskInfo.topActivity;
						if (top != null) {
							String packageName = top.getPackageName();
							if (debugLogging) {
								Log.d(LOG_TAG, "top running %s" + packageName);
							}
							updateTopPackages(new String[]{packageName});
						} else {
							if (debugLogging) {
								Log.e(LOG_TAG, "top running null topActivity");
							}
						}
					} else {
						if (debugLogging) {
							Log.e(LOG_TAG, "top running first taskInfo is null");
						}
					}
				} else {
					if (debugLogging) {
						Log.e(LOG_TAG, "top running taskList empty");
					}
				}
			}

			// Reposts itself every time. Polling stops only through cancelPendingCheck().
			int interval = 500;
			handler.postDelayed(TopAppPoller.this, interval);
		}

	}

	/**
	 * Callbacks are delivered on the main thread while the listener list is locked.
	 */
	public interface PackageListener {
		void onPackagesEntered(String[] pkgList);

		void onPackagesLeft(String[] pkgList);
	}

}
