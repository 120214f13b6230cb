package app.filetask;

import android.content.Context;

/**
 * Makes the container an ad view is laid into.
 */
public interface UiFactory {
    ViewableLayout createContainer(Context context);
}
