/*
 * Shows a full-screen tip window over other apps. The tip goes away after eight seconds, on a tap,
 * or once the home screen comes to the front. The static show and dismiss share one instance: show
 * creates it if needed and calls addTip half a second later on the main looper, while dismiss
 * calls removeTip and clears the instance. canShow records whether the view is detached, so addTip
 * and removeTip each act only once per showing. The watch and dismiss runnables share the
 * main-thread handler and are cancelled together in removeTip.
 */
package app.filetask;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.sweetcandy.R;

import java.util.LinkedList;
import java.util.List;

public class AccessTipOverlay {

	private static AccessTipOverlay instance;
	private Context context;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	/**
	 * True while no tip view is attached; addTip clears it and removeTip sets it back, which keeps
	 * addView and removeView paired.
	 */
	private boolean canShow = true;

	private Handler handler = new Handler(Looper.getMainLooper());
	private LayoutInflater inflater;

	private View tipView;
	private Runnable dismissTask = new Runnable() {

		@Override
		public void run() {
			dismiss();
		}
	};
	// Polls until the launcher is in front, then removes the tip.
	private Runnable watchTask = new Runnable() {

		private ActivityManager activityManager;
		private List<String> homeActivities;

		// Builds package/class strings for every activity that answers a home intent, so they can
		// be compared with the top task's component; returns null only when the query itself
		// returns null.
		private List<String> queryHomeActivities() {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			List<ResolveInfo> resoleList = context.getPackageManager().queryIntentActivities(intent, 0);
			if (resoleList == null) {
				return null;
			}
			List<String> activities = new LinkedList<String>();
			for (ResolveInfo info : resoleList) {
				activities.add(info.activityInfo.packageName + "/" + info.activityInfo.name);
			}
			return activities;
		}

		// Compares the top activity of the most recent running task against the home list; any
		// exception from getRunningTasks counts as not on top.
		private boolean isHomeActivityOnTop() {
			List<ActivityManager.RunningTaskInfo> taskInfos = null;
			try {
				taskInfos = activityManager.getRunningTasks(1);
			} catch (Exception e) {
				return false;
			}
			String topActivity = null;
			if (taskInfos != null && taskInfos.size() > 0) {
				ComponentName top = taskInfos.get(0).topActivity;
				topActivity = top.getPackageName() + "/" + top.getClassName();
			}
			if (topActivity != null && homeActivities.contains(topActivity)) {
				return true;
			}
			return false;
		}

		@Override
		public void run() {
			// The activity manager and home list are filled on the first run and reused by every
			// later poll.
			if (homeActivities == null) {
				activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				homeActivities = queryHomeActivities();
			}
			// With no known home activity the poll stops for good, and only the eight-second timer
			// or a tap removes the tip.
			if (homeActivities == null || homeActivities.size() == 0) {
				return;
			}
			if (isHomeActivityOnTop()) {
				dismiss();
			} else {
				// Re-posts itself every 500 ms until the home screen is on top or removeTip
				// cancels it.
				handler.postDelayed(this, 500);
			}
		}
	};

	public AccessTipOverlay(Context context) {
		// An application context is kept, so the static instance does not retain the caller's
		// activity.
		this.context = context.getApplicationContext();
		windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		// The window type depends on OverlayChecker: a toast-type window or a system alert window.
		// FLAG_NOT_FOCUSABLE lets key input reach the window behind.
		if (OverlayChecker.useToastWindow(this.context)) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		} else {
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public static void dismiss() {
		if (instance != null) {
			instance.removeTip();
		}
		instance = null;
	}

	public static void show(final Context context) {
		if (instance == null) {
			instance = new AccessTipOverlay(context);
		}
		// Checks instance again because dismiss may have cleared it during the 500 ms delay.
		new Handler(context.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				if (instance != null) {
					instance.addTip();
				}
			}
		}, 500);
	}

	@TargetApi(Build.VERSION_CODES.DONUT)
    public void addTip() {
        if (canShow) {
			tipView = inflater.inflate(R.layout.lock_screen_tips_notification_access, null);
			View.OnClickListener onclick = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			};
			// Both the close icon and the whole tip call the static dismiss, which also clears the
			// shared instance.
			tipView.findViewById(R.id.iv_close).setOnClickListener(onclick);
			tipView.setOnClickListener(onclick);

			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			// If the package lookup fails, the icon and texts keep what the layout inflated.
			try {
				Drawable d = pm.getApplicationIcon(packageName);
				CharSequence app_name = pm
						.getApplicationLabel(context.getApplicationInfo());
				((ImageView) tipView.findViewById(R.id.iv_icon)).setImageDrawable(d);
				((TextView) tipView.findViewById(R.id.tv_app_name)).setText(app_name);
				((TextView) tipView.findViewById(R.id.tv_title)).setText(context.getString(R.string.lock_screen_notif_access_title, app_name));
			} catch (PackageManager.NameNotFoundException e) {
			}

			windowManager.addView(tipView, layoutParams);
			canShow = false;
			// Two ways out start together, a fixed 8000 ms dismissal and the home-screen poll, and
			// whichever comes first wins.
			handler.postDelayed(dismissTask, 8000);
			handler.post(watchTask);
			Analytics.reportEvent(context, "ls_nfk", "ls_ngws");
        }
    }

    /**
     * Does nothing unless a tip is attached; it cancels both pending runnables before removing the
     * view so neither fires afterwards.
     */
    public void removeTip() {
        if (!canShow) {
            handler.removeCallbacks(dismissTask);
            handler.removeCallbacks(watchTask);
			windowManager.removeView(tipView);
            canShow = true;
        }
    }
}
