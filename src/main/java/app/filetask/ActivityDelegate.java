package app.filetask;

import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The screen logic an Activity hands its lifecycle to: the hosting Activity calls each method from
 * the callback of the same name.
 */
public interface ActivityDelegate {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onConfigurationChanged(Configuration newConfig);

    void onBackPressed();
}
