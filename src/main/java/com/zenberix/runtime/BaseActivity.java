package com.zenberix.runtime;

import android.app.Activity;

/**
 * The base of the library's activities: they ask for permissions with the framework's own
 * requestPermissions and onRequestPermissionsResult.
 */
public class BaseActivity extends Activity {
}
