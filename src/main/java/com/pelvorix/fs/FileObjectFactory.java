package com.pelvorix.fs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.fs.impl.compress.CompressEntryFile;
import com.pelvorix.android.ui.topclassify.ClassifyEntry;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.impl.compress.CompressFileUtils;
import com.pelvorix.fs.impl.local.LocalFileItem;
import com.pelvorix.fs.impl.local.LocalFileLister;
import com.pelvorix.fs.impl.local.LocalPathChecker;
import com.pelvorix.fs.impl.local.SafFileHelper;
import com.pelvorix.fs.impl.adb.AdbPathUtils;
import com.pelvorix.fs.impl.adb.AdbRemoteFile;
import com.pelvorix.fs.impl.pcs.PcsRootFolder;
import com.pelvorix.fs.impl.usb.UsbFileEntry;

import app.filetask.ApkFileItem;
import app.filetask.ApkRootFolder;
import app.filetask.AppInfo;
import app.filetask.AppTypeFilter;
import app.filetask.FileSearch;
import app.filetask.FtpClients;
import app.filetask.FtpFileEntry;
import app.filetask.PicFileSystem;
import app.filetask.SmbFileSystem;
import app.filetask.SmbFiles;
import app.filetask.UsbStorageFile;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Entry point of the file systems: finds the one a path belongs to (local, smb:// over SMB2 or
 * SMB1, ftp://, adb:// through the peer's FTP service, pic://, apk:// (installed apps), pcs://,
 * the cloud accounts' list, entries inside an archive) and hands each operation on to it.
 */
public class FileObjectFactory {

	private static FileObjectFactory instance;

	private final Context context;
	// The cached list of each category page.
	private final java.util.Map<String, app.filetask.CategoryListCache> categoryLists = new java.util.HashMap<String, app.filetask.CategoryListCache>();
	private boolean multithreadCopyEnabled = false;

	private FileObjectFactory(Context context) {
		this.context = context;
	}

	public static FileObjectFactory getInstance() {
		return getInstance(null);
	}

	public static synchronized FileObjectFactory getInstance(Context context) {
		if (instance == null) {
			instance = new FileObjectFactory(context != null ? context.getApplicationContext() : FexApplication.getInstance());
		}
		return instance;
	}

	/**
	 * The entry for path, as a destination of a copy or move.
	 */
	public static FsEntry fromPath(String path) {
		return getInstance().getFileObject(path);
	}

	/**
	 * Drops the cached connections of the network file systems, on a thread of its own.
	 */
	public static void closeConnections() {
		new Thread(new FileObjectFactory$2()).start();
	}

	public void setMultithreadCopyEnabled(boolean enabled) {
		this.multithreadCopyEnabled = enabled;
	}

	public boolean isMultithreadCopyEnabled() {
		return multithreadCopyEnabled;
	}

	private static boolean isLocal(String path) {
		return path.startsWith("/");
	}

	private static boolean isSmb(String path) {
		return path.startsWith("smb://");
	}

	/**
	 * SMB2 when a session opens; a server that refuses it is reported as a FileSystemException
	 * (the session's IOException would pass a page's handler unseen).
	 */
	private static boolean isSmb2(String path) {
		try {
			return SmbFileSystem.isSmb2(path);
		} catch (Exception e) {
			throw new FileSystemException(e);
		}
	}

	/**
	 * The file index's category that a category page lists: "music://" the music of every storage,
	 * "video://" the videos, "book://" and "doc://" the documents, "encrypt://" the encrypted files;
	 * null for other paths.
	 */
	private static String categoryOf(String path) {
		int page = Arrays.asList("music://", "video://", "book://", "doc://", "encrypt://").indexOf(path);
		return page < 0 ? null : new String[] {"audio", "video", "text", "text", "encrypt"}[page];
	}

	// A page whose entries are a folder's: a category's files, the recycle bin, the Bluetooth devices, a USB stick's folder.
	private static boolean isFolderPage(String path) {
		return categoryOf(path) != null || FileUtils.isRecycleBinPath(path) || "bt://".equals(path)
				|| (path.startsWith("usb://") && (usbFile(path) == null || usbFile(path).isDirectory()));
	}

	// The saved servers of a kind: "ftp://" and the others that the server-type dialog adds, "smb://".
	private static boolean isServerList(String path) {
		return FileUtils.isServerRootPath(path) || FileUtils.isSmbRootPath(path);
	}

	/**
	 * The FTP URL of an ftp:// or adb:// path, or null for other paths.
	 */
	private static String ftpPath(String path) {
		if (path.startsWith("ftp://")) {
			return path;
		}
		return path.startsWith("adb://") ? AdbPathUtils.toFtpPath(path) : null;
	}

	public boolean canHandle(String path) {
		return path != null && (isLocal(path) || isSmb(path) || ftpPath(path) != null || path.startsWith("pic://")
				|| path.startsWith("apk://") || path.startsWith("app://") || path.startsWith("pcs://") || isFileSendCategory(path)
				|| FileUtils.isCloudRootPath(path) || isFolderPage(path) || path.startsWith("usb://"));
	}

	public FsEntry getFileObject(String path) {
		if (isServerList(path) || FileUtils.isCloudRootPath(path) || isFolderPage(path)) {
			return new BaseFileEntry(path, FileType.FOLDER);
		}
		if (isSmb(path)) {
			return isSmb2(path) ? SmbFileSystem.getFileObject(path) : SmbFiles.getFileEntry(path);
		}
		if (ftpPath(path) != null) {
			return adbEntry(path, FtpClients.getInstance().getFileObject(ftpPath(path)));
		}
		if (path.startsWith("pic://")) {
			return PicFileSystem.getInstance().getFileObject(path);
		}
		if (path.startsWith("pcs://")) {
			return PcsRootFolder.getInstance();
		}
		// an app list is a page of its own
		if (path.startsWith("apk://") || path.startsWith("app://")) {
			return new com.pelvorix.fs.NamedFileEntry(path);
		}
		if (isFileSendCategory(path)) {
			ClassifyEntry entry = new ClassifyEntry(path);
			entry.setCategory(Integer.parseInt(path.substring("filesend://".length())));
			return entry;
		}
		if (isLocal(path)) {
			return new LocalFileItem(new File(path));
		}
		if (path.startsWith("usb://")) {
			return new UsbFileEntry(usbFile(path), path);
		}
		throw new FileSystemException("can't handle " + path);
	}

	// A kind of the LAN transfer history's files, "filesend://2" its pictures.
	private static boolean isFileSendCategory(String path) {
		return path.matches("filesend://[1-5]");
	}

	/**
	 * Like getFileObject, but gives up after timeout milliseconds (a slow server) and returns null.
	 */
	public FsEntry getFileObject(String path, long timeout) {
		FsEntry[] entries = new FsEntry[1];
		Thread thread = new Thread(new FileObjectFactory$1(this, entries, path));
		thread.start();
		try {
			thread.join(timeout);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return entries[0];
	}

	public List<FsEntry> listFiles(String path) {
		return listFiles(path, true, null);
	}

	public List<FsEntry> listFiles(String path, boolean showHidden) {
		return listFiles(path, showHidden, null);
	}

	public List<FsEntry> listFiles(String path, boolean showHidden, Filter filter) {
		List<FsEntry> files;
		if (isServerList(path)) {
			// the FTP place lists each kind of server that its New adds, but SMB's own
			files = new ArrayList<FsEntry>();
			for (String type : "ftp://".equals(path) ? new String[] {"ftp", "sftp", "ftps", "webdav", "adb"} : new String[] {FileUtils.getNetworkType(path)}) {
				files.addAll(listServers(type));
			}
		} else if (FileUtils.isCloudRootPath(path)) {
			// the saved accounts of every cloud disk
			files = new ArrayList<FsEntry>();
			for (String type : FileUtils.CLOUD_SCHEMES) {
				files.addAll(listServers(type));
			}
		} else if ("bt://".equals(path)) {
			// the paired Bluetooth devices, as the drawer's Bluetooth switched it on to find them
			files = new ArrayList<FsEntry>();
			for (android.bluetooth.BluetoothDevice device : android.bluetooth.BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
				FsEntry entry = new BaseFileEntry("bt://" + device.getAddress() + "/", FileType.FOLDER);
				entry.setName(device.getName());
				files.add(entry);
			}
		} else if (path.startsWith("usb://")) {
			// a folder of the USB stick, read through the device library
			UsbStorageFile stick = UsbStorageFile.getRoot();
			UsbStorageFile folder = stick == null ? null : stick.search(path.substring("usb://".length()));
			if (folder == null) {
				throw new FileSystemException("no USB stick");
			}
			files = new ArrayList<FsEntry>();
			for (UsbStorageFile file : folder.listFiles()) {
				files.add(new UsbFileEntry(file, (path.endsWith("/") ? path : path + "/") + file.getName()));
			}
		} else if (FileUtils.isRecycleBinPath(path)) {
			// the recycle bin's folder, none until a file goes there
			String bin = app.filetask.RecycleBinActions.getFolder();
			files = new File(bin).isDirectory() ? LocalFileLister.getInstance(context).listFiles(bin) : new ArrayList<FsEntry>();
		} else if (categoryOf(path) != null) {
			app.filetask.CategoryListCache cache;
			synchronized (categoryLists) {
				if (!categoryLists.containsKey(path)) {
					categoryLists.put(path, new app.filetask.CategoryListCache(categoryOf(path)));
				}
				cache = categoryLists.get(path);
			}
			files = cache.loadFiles(getFileObject(path), filter, new com.pelvorix.android.util.TypedMap());
		} else if (isSmb(path)) {
			files = isSmb2(path) ? SmbFileSystem.listFiles(path, Filter.acceptAll)
					: SmbFiles.listFiles(path, Filter.acceptAll);
		} else if (ftpPath(path) != null) {
			files = new ArrayList<FsEntry>();
			for (FsEntry file : FtpClients.getInstance().listFiles(ftpPath(path))) {
				files.add(adbEntry(path, file));
			}
		} else if (path.startsWith("pic://")) {
			files = PicFileSystem.getInstance().listFiles(path);
		} else if (path.startsWith("apk://") || path.startsWith("app://")) {
			files = listApps(path);
		} else if (isLocal(path)) {
			files = LocalFileLister.getInstance(context).listFiles(path);
		} else if (FileUtils.isSearchPath(path)) {
			// a search's files found: "search://" and its conditions
			files = search(null, path.substring("search://".length()));
		} else {
			throw new FileSystemException("can't handle " + path);
		}
		return filter(files, showHidden, filter);
	}

	public List<FsEntry> listFiles(FsEntry dir, boolean showHidden, Filter filter) {
		if (dir instanceof CompressEntryFile) {
			return filter(CompressFileUtils.listFiles(dir), showHidden, filter);
		}
		return listFiles(dir.getPath(), showHidden, filter);
	}

	/**
	 * The installed apps: apk:// the user's (also updated system apps), apk://all every one,
	 * apk://system the system's, apk://internal those in the phone's memory, apk://sdcard those on
	 * external storage.
	 */
	private List<FsEntry> listApps(String path) {
		String[] modes = {"all", "system", "", "internal", "sdcard"};
		AppTypeFilter filter = new AppTypeFilter();
		int mode = Arrays.asList(modes).indexOf(path.substring("apk://".length()));
		filter.filterMode = mode < 0 ? 2 : mode;
		PackageManager pm = context.getPackageManager();
		ApkRootFolder root = new ApkRootFolder(new LocalFileItem(new File("/data/app")));
		List<FsEntry> apps = new ArrayList<FsEntry>();
		for (ApplicationInfo info : pm.getInstalledApplications(0)) {
			AppInfo app = new AppInfo(pm, info);
			ApkFileItem item = new ApkFileItem(app.getPath(), root, app.getName(), info).setInfo(app);
			if (filter.accept(item)) {
				apps.add(item);
			}
		}
		return apps;
	}

	/**
	 * An entry of the peer device stays under adb://.
	 */
	private static FsEntry adbEntry(String path, FsEntry entry) {
		return entry != null && path.startsWith("adb://") ? new AdbRemoteFile((FtpFileEntry) entry) : entry;
	}

	private static List<FsEntry> filter(List<FsEntry> files, boolean showHidden, Filter filter) {
		if (files == null) {
			return null;
		}
		List<FsEntry> result = new ArrayList<FsEntry>();
		for (FsEntry file : files) {
			if (!showHidden && (file.isHidden() || file.getName().startsWith("."))) {
				continue;
			}
			if (filter == null || filter.accept(file)) {
				result.add(file);
			}
		}
		return result;
	}

	/**
	 * Entries under path that match the "key=value&&key=value" conditions of FileSearch.
	 */
	public List<FsEntry> search(String path, String pattern) {
		return new FileSearch(path, pattern).search();
	}

	// The stick's file at a usb:// path, null when there is none (or no stick).
	private static UsbStorageFile usbFile(String path) {
		UsbStorageFile stick = UsbStorageFile.getRoot();
		return stick == null ? null : stick.search(path.substring("usb://".length()));
	}

	public boolean exists(String path) {
		if (isSmb(path)) {
			return isSmb2(path) ? SmbFileSystem.exists(path) : SmbFiles.exists(path);
		}
		if (ftpPath(path) != null) {
			return FtpClients.getInstance().getFileObject(ftpPath(path)) != null;
		}
		if (path.startsWith("pic://")) {
			return PicFileSystem.pathExists(path);
		}
		if (path.startsWith("usb://")) {
			return usbFile(path) != null;
		}
		return LocalPathChecker.exists(path);
	}

	public boolean isDirectory(String path) {
		if (isServerList(path) || FileUtils.isCloudRootPath(path) || isFolderPage(path)) {
			return true;
		}
		if (isSmb(path)) {
			return isSmb2(path) ? SmbFileSystem.isDir(path) : SmbFiles.isDirectory(path);
		}
		if (ftpPath(path) != null) {
			return FtpClients.getInstance().isDirectory(ftpPath(path));
		}
		if (path.startsWith("pic://") || path.startsWith("apk://") || path.startsWith("app://") || path.startsWith("pcs://")) {
			return true;
		}
		return LocalPathChecker.isDirectory(path);
	}

	public boolean mkdirs(String path) {
		if (isSmb(path)) {
			return isSmb2(path) ? SmbFileSystem.mkDirs(path) : SmbFiles.makeDirectories(path);
		}
		if (ftpPath(path) != null) {
			return FtpClients.getInstance().mkdirs(ftpPath(path));
		}
		if (path.startsWith("usb://")) {
			String parentPath = FileUtils.getParentPath(path);
			UsbStorageFile parent = usbFile(parentPath);
			if (parent == null && UsbStorageFile.getRoot() != null && parentPath.startsWith("usb://") && !parentPath.equals(path) && mkdirs(parentPath)) {
				parent = usbFile(parentPath);
			}
			return parent != null && parent.createDirectory(FileUtils.getFileName(path)) != null;
		}
		return LocalPathChecker.mkdirs(path);
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public boolean delete(String path) {
		if (isSmb(path)) {
			return isSmb2(path) ? SmbFileSystem.deleteFile(context, path) : SmbFiles.deleteFile(context, path);
		}
		if (ftpPath(path) != null) {
			return FtpClients.getInstance().delete(ftpPath(path));
		}
		if (path.startsWith("usb://")) {
			return usbFile(path) == null || usbFile(path).delete();
		}
		File file = new File(path);
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child.getPath());
			}
		}
		return file.delete() || !file.exists() || (FileUtils.needsSafAccess(path) && SafFileHelper.deleteDocument(path, file.isDirectory()));
	}

	/**
	 * Renames or moves entry to newPath within its file system.
	 */
	public boolean rename(FsEntry entry, String newPath) {
		String path = entry.getPath();
		if (isSmb(path)) {
			return isSmb2(path) ? SmbFileSystem.renameFile(path, newPath) : SmbFiles.renameFile(path, newPath);
		}
		if (ftpPath(path) != null) {
			return FtpClients.getInstance().rename(ftpPath(path), ftpPath(newPath));
		}
		if (path.startsWith("usb://")) {
			// into newPath's folder first when it is another one, then named as newPath
			UsbStorageFile file = usbFile(path);
			String folder = FileUtils.getParentPath(newPath);
			return (folder.equals(FileUtils.getParentPath(path)) || file.moveTo(usbFile(folder))) && file.renameTo(FileUtils.getFileName(newPath));
		}
		return new File(path).renameTo(new File(newPath)) || (FileUtils.needsSafAccess(path) && SafFileHelper.renameDocument(path, newPath));
	}

	/**
	 * The content of an entry, also one inside an archive.
	 */
	public InputStream openInputStream(FsEntry entry) throws java.io.IOException {
		if (entry instanceof CompressEntryFile) {
			return CompressFileUtils.openInputStream((CompressEntryFile) entry);
		}
		return openInputStream(entry.getPath(), 0);
	}

	public InputStream openInputStream(String path, long offset) throws java.io.IOException {
		if (isSmb(path)) {
			return isSmb2(path) ? SmbFileSystem.getFileInputStream(path, offset) : SmbFiles.openInputStream(path, offset);
		}
		if (ftpPath(path) != null) {
			return FtpClients.getInstance().openInputStream(ftpPath(path), offset);
		}
		if (path.startsWith("usb://")) {
			return new com.pelvorix.fs.impl.usb.UsbInputStream(UsbStorageFile.getRoot().search(path.substring("usb://".length())), offset);
		}
		InputStream in = LocalPathChecker.openInputStream(context, path);
		long left = offset;
		while (left > 0) {
			long skipped = in.skip(left);
			if (skipped <= 0) {
				if (in.read() < 0) {
					break;
				}
				skipped = 1;
			}
			left -= skipped;
		}
		return in;
	}

	public OutputStream openOutputStream(String path) throws java.io.IOException {
		if (isSmb(path)) {
			return isSmb2(path) ? SmbFileSystem.getFileOutputStream(path, 0) : SmbFiles.openOutputStream(path, 0);
		}
		if (ftpPath(path) != null) {
			return FtpClients.getInstance().openOutputStream(ftpPath(path));
		}
		if (path.startsWith("usb://")) {
			// the stick's file, made or emptied in its folder, written through the device library
			return new com.pelvorix.fs.impl.usb.UsbOutputStream(usbFile(FileUtils.getParentPath(path)).createFile(FileUtils.getFileName(path)), 0);
		}
		return LocalPathChecker.openOutputStream(path);
	}

	/**
	 * The standard folders of the primary storage (DCIM, Download, ...) are kept on top of a
	 * listing.
	 */
	public boolean isStickyFolder(String path) {
		String[] names = {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_DOWNLOADS, Environment.DIRECTORY_PICTURES,
				Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_MOVIES, Environment.DIRECTORY_DOCUMENTS};
		for (String name : names) {
			if (Environment.getExternalStoragePublicDirectory(name).getAbsolutePath().equals(path)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The saved servers of a network type ("smb", "ftp", ...), as entries of their addresses.
	 */
	public List<FsEntry> listServers(String type) {
		List<FsEntry> servers = new ArrayList<FsEntry>();
		com.pelvorix.android.pop.AppSettings.getInstance().loadServers(type, servers);
		return servers;
	}
}
