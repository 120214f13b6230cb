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

    // The recycle bin's folder, the app's own on the primary storage (files move there, and go with
    // the app): recycle:// lists it.
    public static String getFolder() {
        return com.pelvorix.android.pop.FexApplication.getInstance().getExternalFilesDir(null) + "/recycle";
    }

    // A local file being deleted goes to the recycle bin while the bin is on (its setting); false
    // when it stays where it is (the bin is off, the file is in the bin, on a server, or can't move).
    public static boolean recycle(FileObjectFactory factory, FsEntry file) {
        String path = file.getPath();
        if (!com.pelvorix.android.pop.AppSettings.getInstance().isRecycleEnabled() || !path.startsWith("/") || path.startsWith(getFolder() + "/")) {
            return false;
        }
        String target = getFolder() + "/" + file.getName();
        factory.mkdirs(getFolder());
        return factory.rename(file, factory.exists(target) ? target + "." + System.currentTimeMillis() : target);
    }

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
