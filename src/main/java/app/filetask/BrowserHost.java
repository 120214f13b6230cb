package app.filetask;

import android.app.Activity;

/**
 * The window that a file dialog or operation runs for (the app's activities are).
 */
public interface BrowserHost {

	Activity getActivity();
}
