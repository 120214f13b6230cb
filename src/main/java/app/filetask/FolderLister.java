package app.filetask;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.Filter;
import com.pelvorix.fs.FsEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists appfolder://: every installed app with the folders Android gives it on a volume
 * (Android/data, Android/media and Android/obb under its package name).
 */
public class FolderLister {

	public List<FsEntry> list(LocalFileObject folder, Filter filter, TypedMap params) {
		List<FsEntry> result = new ArrayList<FsEntry>();
		if (!"appfolder://".equals(folder.getPath())) {
			return result;
		}
		PackageManager pm = FexApplication.getInstance().getPackageManager();
		for (ApplicationInfo info : pm.getInstalledApplications(0)) {
			AppFolder app = new AppFolder(info);
			for (String kind : new String[] {"data", "media", "obb"}) {
				app.folders.add(new LocalFileObject("Android/" + kind + "/" + info.packageName));
			}
			if (filter == null || filter.accept(app)) {
				result.add(app);
			}
		}
		return result;
	}
}
