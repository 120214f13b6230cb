/*
 * Writes Android log lines through a static tag, level and force flag. setLevel with compulsive
 * true sets forceLogging, which bypasses every level check and makes later non-compulsive calls
 * leave the level unchanged. Most methods log only when AppConfig.developMode is set, while
 * logVerboseTagged also logs outside it when forced or when the level allows. Messages built by
 * formatMessage are prefixed with the caller's class, method and line, found by walking the stack.
 */
package com.elderix.sdk.util;

import android.util.Log;

import com.elderix.sdk.config.AppConfig;
import com.elderix.sdk.config.BuildConfig;

public class Logger {
	public static void setLevel(LogLevel ll, boolean compulsive) {
		if (compulsive) {
			forceLogging = true;
			level = ll;

		} else if (!forceLogging) {
			level = ll;
		}
	}

	public static void setTag(String ts) {
		tag = ts;
	}

	/**
	 * Takes the frame at index 5, or the last one on shorter stacks. The result depends on the
	 * exact number of frames between this method and the caller, so adding a layer between a log
	 * method and formatMessage shifts the reported location.
	 */
	private static CallerInfo callerInfo() {
		StackTraceElement[] eleArr = Thread.currentThread().getStackTrace();
		int idx = (eleArr.length >= 6) ? 5 : eleArr.length - 1;
		return new CallerInfo(eleArr[idx]);
	}

	// priority is a LogLevel priority value
	private static void printLog(int priority, String message) {
		// Priorities 1 to 5 map to verbose through error; 6 (VL), 7 (OFF) and any other value fall
		// back to verbose.
		switch (priority) {
		case 1: {
			Log.v(tag, message);
			break;
		}
		case 2: {
			Log.d(tag, message);
			break;
		}
		case 3: {
			Log.i(tag, message);
			break;
		}
		case 4: {
			Log.w(tag, message);
			break;
		}
		case 5: {
			Log.e(tag, message);
			break;
		}
		default: {
			Log.v(tag, message);
			break;
		}
		}
	}

	public static void logVerboseTagged(String ownerTag, String format, Object... args) {
		if (AppConfig.developMode) {
			// VL has priority 6, above E, so any level except OFF passes: level W (4) is not
			// greater than 6 and logs.
			if (!forceLogging && level.getPriority() > LogLevel.VL.getPriority())
				return;

			String message = formatMessage(format, args);

			Log.v(ownerTag, message);

		} else if (forceLogging || level.getPriority() <= LogLevel.VL.getPriority()) {
			// Outside develop mode the message carries no caller location, and the tag is repeated
			// in the text before "@".
			String message = format;

			if (args != null && args.length > 0)
				message = String.format(format, args);

			Log.v(ownerTag, "[Torrobex]" + ownerTag + "@" + message);
		}
	}

	public static void logDebug(String format, Object... args) {
		if (AppConfig.developMode) {
			if (!forceLogging && level.getPriority() > LogLevel.D.getPriority())
				return;

			String message = formatMessage(format, args);

			// In the global production environment the line is written through printLog at the
			// configured level's priority rather than as debug.
			if (BuildConfig.environment == BuildConfig.Environment.GLOBAL_PRODUCTION)
				printLog(level.getPriority(), message);

			else
				Log.d(tag, message);
		}
	}

	public static void logException(Throwable t) {
		if (AppConfig.developMode) {
			if (!forceLogging && level.getPriority() > LogLevel.E.getPriority())
				return;

			// The throwable goes in through "%s", so its text is never read as a format string;
			// only the non-production branch passes the stack trace to Log.e.
			String message = formatMessage("%s", t.toString());

			if (BuildConfig.environment == BuildConfig.Environment.GLOBAL_PRODUCTION)
				printLog(level.getPriority(), message);

			else
				Log.e(tag, message, t);
		}
	}

	public static void logWarning(String format, Object... args) {
		if (AppConfig.developMode) {
			if (!forceLogging && level.getPriority() > LogLevel.W.getPriority())
				return;

			String message = formatMessage(format, args);

			if (BuildConfig.environment == BuildConfig.Environment.GLOBAL_PRODUCTION)
				printLog(level.getPriority(), message);

			else
				Log.w(tag, message);
		}
	}

	public static void logError(String format, Object... args) {
		if (AppConfig.developMode) {
			if (!forceLogging && level.getPriority() > LogLevel.E.getPriority())
				return;

			String message = formatMessage(format, args);

			if (BuildConfig.environment == BuildConfig.Environment.GLOBAL_PRODUCTION)
				printLog(level.getPriority(), message);

			else
				Log.e(tag, message);
		}
	}

	/**
	 * "com.a.B" becomes "B"; a nested name such as "Outer$Inner" keeps both parts.
	 */
	private static String stripPackage(String className) {
		int lastRingIndex = className.lastIndexOf(".");

		if (lastRingIndex == -1)
			return className;

		return className.substring(lastRingIndex + 1);
	}

	private static final String formatMessage(String format, Object... args) {
		String message = format;

		if (args != null && args.length > 0)
			message = String.format(format, args);

		return callerInfo().location + message;
	}

	public static String tag = "<tag unset>";

	private static boolean forceLogging = false;

	/**
	 * Logging levels to turn on/off.
	 */
	public enum LogLevel {
		/**
		 * Priorities rise from V to OFF, and a method logs when the level's priority is at most
		 * its own, so OFF (7) silences everything that is not forced.
		 */
		V(1), D(2), I(3), W(4), E(5), VL(6), /* Verbose Logging */
		OFF(7);

		int getPriority() { return priority; }

		private LogLevel(int priority) { this.priority = priority; }

		private int priority;
	}

	/**
	 * Starts at OFF, so nothing is logged until setLevel lowers the level or forces logging.
	 */
	private static LogLevel level = LogLevel.OFF;

	private static class CallerInfo {
		CallerInfo(StackTraceElement ste) {
			location = "" +
					"[" + fit(stripPackage(ste.getClassName()), 15) + "]" +
					"[" + fit(ste.getMethodName(), 10) + "]" +
					"[" + fit((ste.getLineNumber() + ""), 4) + "]";
		}

		private String fit(String str, int length) {
			if (str.length() > length)
				return str.substring(0, length);
			else
				return String.format("%" + length + "s", str);
		}

		String location = null;
	}
}
