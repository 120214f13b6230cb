/*
 * Counts events per calendar day or per fixed block of hours and stores the count as a
 * "period##count" string, either in AppState or in a named SharedPreferences file. Every increment
 * and read builds a fresh CounterRecord that reloads the stored string, so no count is cached
 * between calls. A stored record from an earlier period reads as zero and is replaced by a count
 * of 1 on the next increment.
 */
package com.pelvorix.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvorix.android.pop.AppState;
import com.pelvorix.android.pop.FexApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DailyCounter {
	private String key;
	
	// length of a counting period in hours; 0 counts per day
	private int initialCount = 0;
	
	// Use the default preferences if null
	private String prefsName = null;
	
	/**
	 * The key is stored with a "daily_count_" prefix. A null prefs name uses AppState.
	 */
	public DailyCounter(String key, int init, String prefs) {
		this.key = "daily_count_" + key;
		initialCount = init;
		prefsName = prefs;
	}

	public DailyCounter(String key, int init) {
		this(key, init, null);
	}
	
	public DailyCounter(String key) {
		this(key, 0, null);
	}
	
	public void increment() {
		new CounterRecord(key, initialCount, prefsName).increment();
	}
	
	public int getCount() {
		return new CounterRecord(key, initialCount, prefsName).currentCount();
	}
	
	private static class CounterRecord {
		String recordKey;
		int periodHours;
		String recordPrefs = null;
		
		String date;
		int count;
		
		CounterRecord(String key, int hrs, String prefs) {
			recordKey = key;
			periodHours = hrs;
			recordPrefs = prefs;
			// An absent record leaves date null, which never equals a period key, so the first
			// increment starts at 1.
			String recordDate = loadValue();
			if (recordDate != null) {
				String [] parts = recordDate.split("##");
				try {
	 				date = parts[0];
					// A string without "##" or without a numeric count falls back to an empty date
					// and zero.
					count = Integer.valueOf(parts[1]);
				} catch (Exception e) {
					date = "";
					count = 0;
				}
			}
		}
		
		private void saveValue(String key, String value) {
			if (recordPrefs == null) {
				AppState.getInstance().putString(key, serialize());
			} else {
				Context context = FexApplication.getInstance();
				SharedPreferences sp = context.getSharedPreferences(recordPrefs, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(key, value);
				editor.apply();
			}
		}
		
		private String currentPeriodKey() {
			Calendar now = Calendar.getInstance();
			DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
			String res = df.format(now.getTime());
			if (periodHours != 0) {
				int hr = now.get(Calendar.HOUR_OF_DAY);
				// With periodHours 6 at hour 14, truncHr is 14 - 2 = 12 and "0612" is appended, so
				// hours 12 to 17 share one key.
				int truncHr = hr - hr % periodHours;
				res += String.format("%02d%02d", periodHours, truncHr);
			}
			return res;
		}
		
		private String loadValue() {
			String res = null;
			if (recordPrefs == null) {
				res = AppState.getInstance().getString(recordKey,  (String)null);
			} else {
				Context context = FexApplication.getInstance();
				SharedPreferences sp = context.getSharedPreferences(recordPrefs, Context.MODE_PRIVATE);
				res = sp.getString(recordKey, null);
			}
			return res;
		}
		
		void increment() {
			String currentDate = currentPeriodKey();
			if (currentDate.equals(date)) {
				count++;
			} else {
				date = currentDate;
				count = 1;
			}
			// Writes back after every increment; in the preferences branch apply() writes to disk
			// asynchronously.
			saveValue(recordKey, serialize());
		}
		
		int currentCount() {
			String currentDate = currentPeriodKey();
			return currentDate.equals(date) ? count : 0;
		}

		String serialize() {
			return date + "##" + count;
		}
	}
}
