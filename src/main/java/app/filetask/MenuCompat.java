/*
 * Marker interface that adds nothing to Menu. Its use is restricted to the library group.
 */
package app.filetask;

import android.support.annotation.RestrictTo;
import android.view.Menu;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract interface MenuCompat  extends Menu {

}
