package app.filetask;

import com.pelvorix.android.statistics.StatisticsManager;

/**
 * Reports how long the scans of the file index take.
 */
public class AnalyticsClient {

	private static final AnalyticsClient instance = new AnalyticsClient();
	private long scanStart = 0;

	public static AnalyticsClient getInstance() {
		return instance;
	}

	public void beginScan() {
		scanStart = System.currentTimeMillis();
	}

	public void endScan() {
		StatisticsManager.getInstance().reportEvent("scan", String.valueOf(System.currentTimeMillis() - scanStart));
	}
}
