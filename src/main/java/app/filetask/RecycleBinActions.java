package app.filetask;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.BaseDevicePage;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FsEntry;

import java.util.ArrayList;

/**
 * What the recycle bin's page offers on its path bar.
 */
public class RecycleBinActions {

    // Empties the recycle bin: every entry its page lists is deleted for good.
    public static void clearRecycleBin(FileExplorerActivity activity, BaseDevicePage page) {
        if (page == null) {
            return;
        }
        for (FsEntry entry : new ArrayList<FsEntry>(page.getData())) {
            FileObjectFactory.getInstance(activity).delete(entry.getPath());
        }
    }
}
