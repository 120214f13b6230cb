/*
 * Base fragment that tracks whether the page is meant to be shown to the user, separately from the
 * fragment lifecycle. becomeVisible and becomeHidden set a flag and fire onVisible or onHidden,
 * and onPause and onResume replay those hooks only while the flag is set.
 */
package app.filetask;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {
	protected Activity activity;
	protected View rootView = null;

	protected View findView(int resId) {
		if (rootView == null) {
			return null;
		}
		return rootView.findViewById(resId);
	}

	public boolean shouldReload() {
		return false;
	}

	public void becomeVisible() {
		resumed = true;
		onVisible();
	}

	public void onVisible() {
	}

	public void becomeHidden() {
		resumed = false;
		onHidden();
	}

	public void onHidden() {
	}

	public void onLoad() {
	}

	public void onRelease() {
	}

	public boolean isUserVisible() {
		return resumed;
	}
	
	private boolean resumed = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a page marked visible is reported hidden on pause, so a hidden page gets no extra
		// callback.
		if (resumed) {
			onHidden();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (resumed){
			onVisible();
		}
	}
}
