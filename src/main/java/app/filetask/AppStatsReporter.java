package app.filetask;

import android.content.Context;
import android.os.Build;

import com.pelvorix.android.statistics.StatisticsManager;

/**
 * The app's daily state for the statistics: its version and the system it runs on.
 */
public class AppStatsReporter {

	public static void report(Context context) {
		String version;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			version = "";
		}
		StatisticsManager.getInstance().reportEvent("app_version", version + "_" + Build.VERSION.SDK_INT);
	}
}
