package com.pelvorix.android.ui.topclassify;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.app.log.LogManager;
import com.pelvorix.android.util.FileTypeUtils;

import app.filetask.AnalyticsClient;
import app.filetask.EventTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Computes per-category counts of new items for the grid. loadStats counts recently installed apps
 * on the calling thread, then queries the other counts on a worker thread and builds a map keyed
 * by category id. The worker posts to handler, which clears the loading flag and hands the map to
 * the callback on the handler's thread. When analytics is enabled, an analytics change listener
 * triggers reloads; release unregisters the listeners.
 */
public class ClassifyStatsLoader {
	private Context context;
	private AnalyticsClient.ChangeListener listener;
	private List<Integer> categoryIds;
	private Map<Integer, StatItem> stats;
	private StatsCallback callback;
	private boolean loading;
	private LogManager.Listener logListener;
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the loader,
	 * which must have a Looper. The loading flag is cleared only here, so no new load starts until
	 * the previous result has been delivered.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ClassifyStatsLoader.this.loading = false;
			if (ClassifyStatsLoader.this.callback != null)
				ClassifyStatsLoader.this.callback
						.onStatsLoaded(ClassifyStatsLoader.this.stats);
		}
	};

	public ClassifyStatsLoader(Context context) {
		// Keeping the application context means the loader does not hold on to a shorter-lived
		// context passed in.
		this.context = context.getApplicationContext();
		initCategoryIds();
		registerListener();
	}

	/**
	 * Counts packages whose first install time, or whose last update time when the first install
	 * time is not positive, is at or after the given time.
	 */
	private int countInstalledSince(long time) {
		int count = 0;
		List<PackageInfo> apps = FexApplication.getInstalledPackages(8192);
		Iterator it = apps.iterator();
		while (it.hasNext()) {
			PackageInfo app = (PackageInfo) it.next();
			long installTime = app.firstInstallTime;
			if (installTime <= 0L) {
				installTime = app.lastUpdateTime;
			}
			if (installTime >= time) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Only -1 means no stored time; any other stored value, including 0, is returned unchanged.
	 * The default offset 259200000 is 3*24*60*60*1000 milliseconds.
	 */
	public static long getStartTime(int type) {
		long startTime = AppSettings.getInstance().getTimestamp(type);
		// no stored time: default to three days ago
		if (startTime == -1L) {
			startTime = new Date().getTime() - 259200000L;
		}
		return startTime;
	}

	/**
	 * With analytics enabled, each change reloads stats and then stops EventTracker. Otherwise an
	 * empty LogManager listener is registered, so nothing triggers a reload. Either way, one of
	 * listener and logListener stays null.
	 */
	private void registerListener() {
		if (FexApplication.analyticsEnabled) {
			this.listener = new AnalyticsClient.ChangeListener() {
				@Override
				public void onChanged() {
					ClassifyStatsLoader.this.loadStats();
					EventTracker.getInstance().stop();
				}
			};
			AnalyticsClient.getInstance().addListener(this.listener);
		} else {
			logListener = new LogManager.Listener() {
			};

			LogManager.addListener(logListener);
		}
	}

	private void initCategoryIds() {
		this.categoryIds = new ArrayList<Integer>();
		this.categoryIds.add(Integer.valueOf(AnalyticsClient.ALL_FILES));
		this.categoryIds.add(Integer.valueOf(FileTypeUtils.TEXT));
		this.categoryIds.add(Integer.valueOf(FileTypeUtils.APK));
		this.categoryIds.add(Integer.valueOf(FileTypeUtils.IMAGE));
		this.categoryIds.add(Integer.valueOf(FileTypeUtils.AUDIO));
		this.categoryIds.add(Integer.valueOf(FileTypeUtils.VIDEO));
		this.categoryIds.add(Integer.valueOf(FileTypeUtils.DOCUMENT));
	}

	/**
	 * Does nothing when analytics is disabled, whereas loadStats itself runs either way.
	 */
	public void refresh() {
		if (FexApplication.analyticsEnabled)
			loadStats();
	}

	public void setCallback(StatsCallback callback) {
		this.callback = callback;
	}

	/**
	 * The callback is not cleared, so a load already running still reports to it after release.
	 */
	public void release() {
		AnalyticsClient.getInstance().removeListener(this.listener);
		LogManager.removeListener(logListener);
		this.context = null;
	}

	/**
	 * A call made while a load is in flight returns at once without queuing another load.
	 */
	public void loadStats() {
		if (this.loading) {
			return;
		}
		this.loading = true;

		// The start time of type 4 and the package scan both run on the calling thread, before the
		// worker starts.
		final int thirdAppsCount = countInstalledSince(getStartTime(4));

		new Thread() {
			@Override
			public void run() {
				// Query keys differ from the result keys below; for example query key ALL_FILES uses
				// start time type 1 and becomes result category 1.
				Map thirdParams = new HashMap();

				thirdParams.put(Integer.valueOf(AnalyticsClient.ALL_FILES),
						Long.valueOf(ClassifyStatsLoader.getStartTime(1)));

				thirdParams.put(Integer.valueOf(FileTypeUtils.TEXT),
						Long.valueOf(ClassifyStatsLoader.getStartTime(2)));

				thirdParams.put(Integer.valueOf(FileTypeUtils.APK),
						Long.valueOf(ClassifyStatsLoader.getStartTime(3)));

				thirdParams.put(Integer.valueOf(FileTypeUtils.AUDIO),
						Long.valueOf(ClassifyStatsLoader.getStartTime(6)));

				thirdParams.put(Integer.valueOf(FileTypeUtils.VIDEO),
						Long.valueOf(ClassifyStatsLoader.getStartTime(7)));

				thirdParams.put(Integer.valueOf(FileTypeUtils.DOCUMENT),
						Long.valueOf(ClassifyStatsLoader.getStartTime(5)));

				thirdParams.put(Integer.valueOf(FileTypeUtils.IMAGE),
						Long.valueOf(ClassifyStatsLoader.getStartTime(9)));

				// Any key missing from the result is counted as 0 below.
				Map stat = AnalyticsClient.getInstance().queryNewCounts(thirdParams,
						AppSettings.getInstance().getCountFilter());

				Map m = new HashMap();

				// The all-files entry has type 2, the per-file-type entries have type 4, and
				// category 12 has type 5.
				ClassifyStatsLoader.StatItem app = new ClassifyStatsLoader.StatItem();
				app.type = 2;
				app.categoryId = 1;
				app.count = (stat.get(Integer.valueOf(AnalyticsClient.ALL_FILES)) == null ? 0
						: ((Integer) stat.get(Integer.valueOf(AnalyticsClient.ALL_FILES))).intValue());

				m.put(Integer.valueOf(1), app);

				app = new ClassifyStatsLoader.StatItem();
				app.type = 4;
				app.categoryId = 2;
				app.count = (stat.get(Integer.valueOf(FileTypeUtils.TEXT)) == null ? 0
						: ((Integer) stat.get(Integer.valueOf(FileTypeUtils.TEXT))).intValue());

				m.put(Integer.valueOf(2), app);

				app = new ClassifyStatsLoader.StatItem();
				app.type = 4;
				app.categoryId = 3;
				app.count = (stat.get(Integer.valueOf(FileTypeUtils.APK)) == null ? 0
						: ((Integer) stat.get(Integer.valueOf(FileTypeUtils.APK))).intValue());

				m.put(Integer.valueOf(3), app);

				app = new ClassifyStatsLoader.StatItem();
				app.type = 4;
				app.categoryId = 6;
				app.count = (stat.get(Integer.valueOf(FileTypeUtils.AUDIO)) == null ? 0
						: ((Integer) stat.get(Integer.valueOf(FileTypeUtils.AUDIO))).intValue());

				m.put(Integer.valueOf(6), app);

				app = new ClassifyStatsLoader.StatItem();
				app.type = 4;
				app.categoryId = 7;
				app.count = (stat.get(Integer.valueOf(FileTypeUtils.VIDEO)) == null ? 0
						: ((Integer) stat.get(Integer.valueOf(FileTypeUtils.VIDEO))).intValue());

				m.put(Integer.valueOf(7), app);

				app = new ClassifyStatsLoader.StatItem();
				app.type = 4;
				app.categoryId = 5;
				app.count = (stat.get(Integer.valueOf(FileTypeUtils.DOCUMENT)) == null ? 0
						: ((Integer) stat.get(Integer.valueOf(FileTypeUtils.DOCUMENT))).intValue());

				m.put(Integer.valueOf(5), app);

				app = new ClassifyStatsLoader.StatItem();
				app.type = 4;
				app.categoryId = 9;
				app.count = (stat.get(Integer.valueOf(FileTypeUtils.IMAGE)) == null ? 0
						: ((Integer) stat.get(Integer.valueOf(FileTypeUtils.IMAGE))).intValue());

				m.put(Integer.valueOf(9), app);

				app = new ClassifyStatsLoader.StatItem();
				app.type = 4;
				app.categoryId = 4;
				// Category 4 takes the installed-app count computed before the thread started, not
				// a query result.
				app.count = thirdAppsCount;

				m.put(Integer.valueOf(4), app);

				// No count is set for category 12, so it keeps the default 0.
				app = new ClassifyStatsLoader.StatItem();
				app.type = 5;
				app.categoryId = 12;

				m.put(Integer.valueOf(12), app);

				// The field is replaced with this run's map before the message is sent, so the
				// callback receives the map that was just built.
				ClassifyStatsLoader.this.stats = m;
				ClassifyStatsLoader.this.handler.sendEmptyMessage(0);
			}
		}.start();
	}

	public class StatItem {
		public int count;
		public int type;
		public int categoryId;
		public boolean visible = true;
	}

	public static abstract interface StatsCallback {
		public abstract void onStatsLoaded(Map<Integer, StatItem> stats);
	}
}
