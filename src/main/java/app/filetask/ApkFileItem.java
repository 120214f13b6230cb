/*
 * Wraps an APK file or installed app as a file entry with a title, description, kind, size and
 * timestamp. The constructor reads size and last-modified from disk. Once an AppInfo is attached
 * through setInfo, that object supplies the title name, kind, size and last-modified in place of
 * the file values. The Android ApplicationInfo passed to the constructor is used separately, for
 * the package name and by the app filters.
 */
package app.filetask;

import android.content.pm.ApplicationInfo;

import com.pelvorix.fs.NamedFileEntry;
import com.pelvorix.fs.ParentEntry;
import com.pelvorix.fs.util.SizeFormatter;

import java.io.File;

public class ApkFileItem extends NamedFileEntry {
	private int fileType;
	private ApplicationInfo appInfo;
	private String label;
	private String subtitle;
	
	/**
	 * Package-private; when non-null it overrides getTitle, getFileKind, getLastModified and
	 * getSize.
	 */
	AppInfo info = null;
	public ApkFileItem(String path, ParentEntry parent, String name, ApplicationInfo info) {
		super(path, parent, name);
		this.appInfo = info;
		
		File f = new File(path);
		// A missing file gets size 0, and lastModified keeps whatever the parent set.
		if (!f.exists()) {
			size = 0;
			return;			
		}
		lastModified = f.lastModified();
		size = f.length();
	}

	public ApkFileItem setInfo(AppInfo i) {
		info = i;
		return this;
	}

	public void setFileType(int ft) {
		fileType = ft;
	}
	
	public void setLabel(String l) {
		label = l;
	}
	
	public void setSubtitle(String t) {
		subtitle = t;
	}

	/**
	 * With info, the name and label are combined, e.g. name "Maps" and label "v2" give "Maps(v2)";
	 * without info, only the label is returned.
	 */
	public String getTitle() {
		if (info != null) {
			return info.getName() + "(" + this.label + ")";
		}
		return label;
	}
	
	
	public String getDescription() {
		// A null or empty subtitle falls back to getTitle; otherwise the result uses the label and
		// subtitle and ignores info.
		if (this.subtitle == null || "".equals(this.subtitle)) {
			return getTitle();
		}
		
        return this.label + " (" + this.subtitle + ")";
	}
	
	
	
	public int getFileKind() {
		// Returns 2 when info reports a system app and 1 for other apps; without info, returns the
		// value from setFileType.
		if (info != null) {
			if (info.isSystemApp()) {
				return 2;
			}
			return 1;
		}
		return fileType;
	}
	
	@Override
	public long getLastModified() {
		if (info != null) {
			return info.getLastModified();
		}
		return lastModified;
	}
	
	public boolean hasInfo() {
		return (info != null);
	}
	
	public ApplicationInfo getAppInfo() {
		return appInfo;
	}

	@Override
	public long getSize() {
		if (info != null) {
			return info.getSize();
		}
		return size;
	}

	public AppInfo getInfo() {
		return info;
	}
	
	public String getApkFileName() {
		// Builds "package_name.apk" from info and passes it through toSafeFileName; returns null
		// when no info is attached.
		if (getInfo() != null)
			return SizeFormatter.toSafeFileName(getInfo().getPackageName() + "_" + getInfo().getName() + ".apk");
		else
			return null;
	}
	
	public String getPackageName() {
		// Reads from the constructor's ApplicationInfo, not from info, so it can be non-null even
		// when hasInfo is false.
		if (appInfo != null)
			return appInfo.packageName;
		else
			return null;
	}
}
