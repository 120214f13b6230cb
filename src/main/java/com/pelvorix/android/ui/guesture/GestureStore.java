package com.pelvorix.android.ui.guesture;

import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;

import com.pelvorix.android.pop.FexApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The user's drawn gestures, kept in the app's gesture file, each under the name of what it
 * opens.
 */
public class GestureStore {
	private static GestureLibrary library;

	public static synchronized boolean isLoaded() {
		return library != null;
	}

	public static synchronized void load() {
		library = GestureLibraries.fromFile(new File(FexApplication.getInstance().getFilesDir(), "gestures"));
		library.load();
	}

	// The names in alphabetical order, or null before load.
	public static synchronized List<String> getGestureNames() {
		if (library == null) {
			return null;
		}
		List<String> names = new ArrayList<String>(library.getGestureEntries());
		Collections.sort(names);
		return names;
	}

	public static synchronized Gesture getGesture(String name) {
		List<Gesture> gestures = library.getGestures(name);
		return gestures == null || gestures.isEmpty() ? null : gestures.get(0);
	}

	public static synchronized boolean removeGesture(String name) {
		library.removeEntry(name);
		return library.save();
	}

	// Moves the gestures of one name to another; false when the name is taken or saving fails.
	public static synchronized boolean renameGesture(String name, String newName) {
		if (library.getGestures(newName) != null) {
			return false;
		}
		List<Gesture> gestures = library.getGestures(name);
		library.removeEntry(name);
		for (Gesture gesture : gestures) {
			library.addGesture(newName, gesture);
		}
		return library.save();
	}
}
