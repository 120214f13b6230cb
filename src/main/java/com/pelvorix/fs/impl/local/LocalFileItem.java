/*
 * Builds a local file-system entry, either from values passed in directly or from a java.io.File,
 * filling in path, name, size, modification time, a separately supplied cached time and the entry
 * type. The File-based constructors all chain into the four-argument one. That constructor asks a
 * native helper over the socket whether the file is hidden, marks folders the factory calls
 * sticky, and can store a folder's child count. isDirectory re-checks the disk on each call rather
 * than reading the stored type.
 */
package com.pelvorix.fs.impl.local;

import android.net.LocalSocket;

import com.pelvorix.android.nativetool.NativeUtils;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.fs.BaseFileEntry;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.FileType;

import java.io.File;
import java.io.FilenameFilter;

public class LocalFileItem extends BaseFileEntry {

	/**
	 * Values are stored as given and the type is always FILE, with no disk access.
	 */
	public LocalFileItem(String path, String name, long size, long modified,long showDate) {
		super(path);
		setName(name);
		this.size = size;
		this.lastModified = modified;
		this.cachedModified = showDate;
		this.type = FileType.FILE;
	}

	public LocalFileItem(File file) {
		this(null, file, false);
	}

	public LocalFileItem(File file, long showDate) {
		this(null, file, false,showDate);
	}
	public LocalFileItem(LocalSocket nativeSocket, File file, boolean calculateFolder) {
		this(nativeSocket, file, calculateFolder, -1);
	}
	
	
	/**
	 * Through the shorter constructors nativeSocket is null and cachedModified is -1, so hidden
	 * stays false; any exception from the native check also leaves it false.
	 */
	public LocalFileItem(LocalSocket nativeSocket, File file, boolean calculateFolder, long cachedModified ) {
		super(file.getPath());
		setName(file.getName());

		size = file.length();
		lastModified = file.lastModified();
		this.cachedModified = cachedModified;
		this.hidden = false;
		try {
			if (nativeSocket != null) {
				this.hidden = NativeUtils.isHiddenFile(nativeSocket, file.getAbsolutePath());
			}
		}
		catch (Exception e) {
		}

		if (file.isDirectory()) {
			type = FileType.FOLDER;
			if (FileObjectFactory.getInstance().isStickyFolder(file.getAbsolutePath())) {
				this.putExtra("folder_sticky", true);
			}

			// child_count is set only when calculateFolder is true and listFiles returns an array,
			// which it does not for unreadable folders or I/O errors.
			if (getExtra("child_count") == null) {
				if (calculateFolder) {
					// Dot files are only counted when hidden files are shown
					File[] fileChildren = file.listFiles(new FilenameFilter() {

						@Override
						public boolean accept(File dir, String filename) {
							if (!AppSettings.getInstance().isShowHiddenFiles() && filename.startsWith(".")) {
								return false;
							}
							return true;
						}

					});
					if (fileChildren != null) {
						int len = fileChildren.length;
						putExtra("child_count", len);
					}
				}
			}
		} else {
			type = FileType.FILE;
		}
	}
	
	@Override
	public void setLastModified(long time){
		lastModified = time;
	}


	@Override
	public boolean isDirectory() {
		return (new File(getPath()).isDirectory());
	}

}
