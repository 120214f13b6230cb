package app.filetask;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings of the search box, kept in their own preferences: how many typed terms the history
 * keeps, the suggested hot words and the last status of the search service.
 */
public class SearchSettings {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("search_settings", Context.MODE_PRIVATE);
	}

	/**
	 * The most terms the history keeps; 0 or less keeps all.
	 */
	public static int getMaxRecords(Context context) {
		return prefs(context).getInt("max_records", 20);
	}

	public static void saveStatusCode(Context context, int code) {
		prefs(context).edit().putInt("status_code", code).apply();
	}

	public static void saveStatusMessage(Context context, String message) {
		prefs(context).edit().putString("status_message", message).apply();
	}

	public static void saveHotwords(Context context, List<String> hotwords) {
		StringBuilder joined = new StringBuilder();
		for (String word : hotwords) {
			joined.append(joined.length() > 0 ? "\n" : "").append(word);
		}
		prefs(context).edit().putString("hotwords", joined.toString()).apply();
	}

	/**
	 * The saved hot words, or null when there are none.
	 */
	public static List<String> loadHotwords(Context context) {
		String joined = prefs(context).getString("hotwords", null);
		if (joined == null || joined.length() == 0) {
			return null;
		}
		return new ArrayList<String>(Arrays.asList(joined.split("\n")));
	}

	public static void clearHotwords(Context context) {
		prefs(context).edit().remove("hotwords").apply();
	}
}
