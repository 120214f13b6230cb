package app.filetask;

import android.content.pm.ApplicationInfo;

import com.pelvorix.fs.BaseFileEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * An installed app with the folders it keeps on the storage, as paths relative to a volume.
 */
public class AppFolder extends BaseFileEntry {

	public final ApplicationInfo appInfo;
	public final List<LocalFileObject> folders = new ArrayList<LocalFileObject>();

	public AppFolder(ApplicationInfo appInfo) {
		super("appfolder://" + appInfo.packageName);
		this.appInfo = appInfo;
		this.name = appInfo.packageName;
	}
}
