package app.filetask;

import android.os.Environment;
import android.os.StatFs;

import com.pelvorix.android.statistics.StatisticsManager;

/**
 * Collects the device's daily figures for the statistics: the primary storage's size and free
 * space, in MB.
 */
public class StatsCollector {
	private static final StatsCollector instance = new StatsCollector();

	public static StatsCollector getInstance() {
		return instance;
	}

	public void collect() {
		try {
			StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
			StatisticsManager.getInstance().reportEvent("storage_mb", (fs.getTotalBytes() >> 20) + "_" + (fs.getAvailableBytes() >> 20));
		} catch (Exception e) {
			// no figures when the storage is not mounted
		}
	}
}
