package app.filetask;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pelvorix.fs.FileType;

import java.io.File;

/**
 * An installed app as the apk:// list shows it: its name, its package file and the size and time
 * of that file.
 */
public class AppInfo {

	private final ApplicationInfo info;
	private final String name;
	private final File file;

	public AppInfo(PackageManager pm, ApplicationInfo info) {
		this.info = info;
		CharSequence label = info.loadLabel(pm);
		this.name = label != null ? label.toString() : info.packageName;
		this.file = new File(info.sourceDir != null ? info.sourceDir : info.packageName);
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return info.packageName;
	}

	public String getPath() {
		return file.getPath();
	}

	/**
	 * An app split into several package files is listed as the folder that holds them.
	 */
	public boolean isDirectory() {
		return info.splitSourceDirs != null && info.splitSourceDirs.length > 0;
	}

	public FileType getType() {
		return isDirectory() ? FileType.FOLDER : FileType.FILE;
	}

	public boolean isSystemApp() {
		return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
	}

	public long getSize() {
		return file.length();
	}

	public long getLastModified() {
		return file.lastModified();
	}
}
