package app.filetask;

import android.support.annotation.RestrictTo;
import android.view.Menu;

/**
 * Adds no members to Menu.
 */
@RestrictTo
public abstract interface MenuCompat  extends Menu {

}
