package com.pelvorix.android.ui.preference.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;

import com.pelvorix.android.ui.theme.ThemeManager;

/**
 * The base of the settings screens: their preferences are the app's settings (the default shared
 * preferences that AppSettings reads), on the theme's background.
 */
public class BasePreferenceFragment extends PreferenceFragment {
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setBackgroundDrawable(ThemeManager.getInstance().getWindowBackground());
	}
}
