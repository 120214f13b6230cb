package com.pelvorix.android.ui.preference;

import com.pelvorix.android.pop.app.PopPreferenceActivity;

/**
 * The settings on a wide screen: the same screens as on a phone.
 */
public class TabletSettingsActivity extends PopPreferenceActivity {
}
