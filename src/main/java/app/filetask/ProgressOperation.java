/*
 * Turns progress events into task stats and dispatches them. Event 1 adds args[0] to the done
 * count and event 2 adds it to the completed item count; both set the title from args[1], and
 * other events go to the superclass. canRun sets a wait title and total -1, dispatches them, and
 * calls MediaRefresher.refresh.
 */
package app.filetask;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;

public class ProgressOperation extends Task {

    @Override
    public void handleEvent(int type, Object... args) {
        switch (type) {
            case 1:
                stats.done += (Long) args[0];
                stats.title = (String) args[1];
                dispatchInfo(stats);
                break;
            case 2:
                stats.completedItems += (Long) args[0];
                stats.title = (String) args[1];
                dispatchInfo(stats);
                break;
            default:
                super.handleEvent(type, args);
        }
    }

    @Override
    public boolean canRun() {
        stats.total = -1;
        stats.title = FexApplication.getInstance().getString(R.string.wait);
        dispatchInfo(stats);
        MediaRefresher.refresh(FexApplication.getInstance());
        return true;
    }

    @Override
    public boolean isSilent() {
        return false;
    }

}
