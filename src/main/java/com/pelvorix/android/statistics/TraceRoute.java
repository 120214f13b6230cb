/*
 * Records the ordered chain of sources a user came through and carries it between components in an
 * Intent extra under "trace_from". A caller starts it with create or fromIntent, which appends a
 * value to the route found in the incoming intent or begins a new one, then passes it on with
 * toIntent. The list is parcelled as a string list, and toJson writes it under numbered keys.
 */
package com.pelvorix.android.statistics;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class TraceRoute implements Parcelable, Serializable {
	private static final String KEY_FROM_PREFIX = "From";

	public static final String KEY_SOURCE = "trace_from";

	public static final String VALUE_FROM_TEST = "Test";

	public static final String VALUE_FROM_HOME = "Home";
	
	public static final String VALUE_FROM_LOCAL = "Local";

	public static final String VALUE_FROM_PREMIUM = "PremiumPage";
	
	public static final String VALUE_FROM_PREMIUM_SPLASH = "PremiumSplash";
	
	public static final String VALUE_FROM_LEFT_NAVI = "LeftNavi";
	
	public static final String VALUE_FROM_ADUNLOCK = "ADUnlock";
	
	public static final String VALUE_FROM_EDITOR_HIGHLIGHT = "EditorHighlight";

	public static final String VALUE_FROM_LOG_HEADER = "LogHeader";

	public static final String VALUE_FROM_TBD = "TBD";

	public static final String VALUE_FROM_EDITOR_THEME = "EditorTheme";

	public static final String VALUE_FROM_THEME_ACTIVITY = "ThemeAct";

	private final ArrayList<String> mFroms;

	private TraceRoute(String... strings) {
		// Arrays.asList is fixed-size, so the values are copied into an ArrayList that add can
		// grow.
		mFroms = new ArrayList<String>(Arrays.asList(strings));
	}

	public static TraceRoute create(String... froms) {
		return new TraceRoute(froms);
	}

	public static TraceRoute fromIntent(Intent intent, String value) {
		// With no route attached the extra is null and a one-element route starts; otherwise the
		// value is appended to the received route.
		TraceRoute route = intent.getParcelableExtra(KEY_SOURCE);
		if (route == null) {
			route = new TraceRoute(value);
		}
		else {
			route.add(value);
		}

		return route;
	}

	public void add(String value) {
		mFroms.add(value);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<TraceRoute> CREATOR = new Creator<TraceRoute>() {
		@Override
		public TraceRoute createFromParcel(Parcel parcel) {
			return new TraceRoute(parcel);
		}

		@Override
		public TraceRoute[] newArray(int i) {
			return new TraceRoute[i];
		}
	};

	protected TraceRoute(Parcel parcel) {
		// Reads the list back in the order writeToParcel wrote it.
		mFroms = parcel.createStringArrayList();
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeStringList(mFroms);
	}

	public void toIntent(Intent intent) {
		// The cast picks the Parcelable overload of putExtra; since the class is also
		// Serializable, the call would otherwise be ambiguous.
		intent.putExtra(KEY_SOURCE, (Parcelable) this);
	}

	public void toJson(JSONObject jsonObject) {
		final int size = mFroms.size();

		try {
			for (int i = 0; i < size; i++) {
				String s = mFroms.get(i);
				// Keys count down, so for ["Home", "Local"] the output is From2=Home and
				// From1=Local; the most recently added entry is always From1.
				jsonObject.put(KEY_FROM_PREFIX + (size - i), s);
			}
		} catch (JSONException e) {
			// keys are never null here, so put does not fail
		}
	}
}
