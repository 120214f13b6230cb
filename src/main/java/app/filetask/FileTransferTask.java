/*
 * Copies one file-system entry into a destination folder under a new name as a background task,
 * reporting progress through the inherited stats object. canRun performs the copy, and its finally
 * block registers the target with MediaScanner, gathers the files under a directory target and
 * asks FileSystemRegistry to scan them. afterRun then refreshes the media store for single files
 * and reloads the explorer. refreshMediaStore reads sourceDir, targetPath and mediaPaths, which
 * only a successful canRun fills in.
 */
package app.filetask;

import android.app.Activity;

import com.pelvorix.android.pop.utils.FileOperationUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.impl.media.MediaStoreInsertException;
import com.pelvorix.fs.impl.media.MediaStoreUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileTransferTask extends Task{
	private Activity activity;
	private FsEntry fileSystem;
	
	private List<String> sourcePaths = null;
	private List<String> directories = null;
	private List<String> mediaPaths = null;
	private List<String> scannedPaths = null;
	
	private String sourceDir = null;
	private String targetPath = null;
	/**
	 * Bit flags from PathUtils.getMediaType are ORed in by collectPaths, so this keeps every type
	 * seen plus the starting bit.
	 */
	private int mediaType = 1;
	
	private String destDir;
	private String fileName;
	
	private boolean scanned = false;
	public FileTransferTask(Activity activityIn, FsEntry file, String name, String dest){
		this.activity = activityIn;
		this.fileSystem = file;
		this.destDir = dest;
		this.fileName = name;
		stats.title = file.getName();
		stats.paused = false;
		stats.cancelled = false;
		stats.failed = false;
		stats.skipped = false;
	}

	/**
	 * Recurses depth-first; only regular files are recorded, as absolute paths in absolutePaths,
	 * while directories themselves are not added, and an unreadable directory (listFiles returning
	 * null) is skipped.
	 */
	private void collectPaths(File directoryFile, List<String> filePaths, List<String> directories, List<String> ddfilePaths, List<String> absolutePaths) {
		if (directoryFile.isDirectory()) {
				File[] files = directoryFile.listFiles();
				if (files != null) {
						for (File file : files) {
								collectPaths(file, filePaths, directories, ddfilePaths, absolutePaths);
						}
				}
		} else {
			mediaType |= PathUtils.getMediaType(directoryFile.getAbsolutePath());
			absolutePaths.add(directoryFile.getAbsolutePath());
	}
}

	@Override
	public boolean canRun(){
		boolean result = false;		
		try {
			if(fileSystem==null){
				return result;
			}
			stats.scanProgress = 1L;
			stats.scanTotal = 1L;
			dispatchInfo(stats);
		
			// A true answer stops the task before copying, leaving result false.
			boolean pause = resumeAfterDecision();
			if(pause){
				return result;
			}
			MediaScanner.getInstance().prepare();

				this.sourceDir = fileSystem.getPath();
				stats.title = fileSystem.getName();
			    dispatchInfo(stats);
			    
			    result = FileOperationUtils.copyFiles(activity, fileSystem, fileName, destDir, false, false);

			if(!result){
				return result;
			}
			
			stats.copyProgress = 1L;
			stats.copyTotal = 1L;
			dispatchInfo(stats);
			// Status 0 marks success; afterRun refreshes the explorer for 0 or 4, while the catch
			// below records 10000.
			setResult(0, null);
		} catch (Exception e) {
			e.printStackTrace();
			setResult(10000, new TaskResult.ErrorInfo(e.toString(), e));
		} finally {
			// Runs after failures too, but with result false only the scanning flag is set.
			MediaScanner.getInstance().setScanning(true);
			
			// on success, register the new path and rescan it
			if(result){
				// The target sits in the destination folder under the new name, e.g. destDir
				// "/sdcard/b" with fileName "new" gives "/sdcard/b/new".
				this.targetPath = destDir + "/" + fileName;
				MediaScanner.getInstance().register(fileSystem.getPath(), targetPath);
				mediaPaths = new ArrayList<String>();
				scanned = true;
				// Tests the source path, yet the walk below covers the copied target tree.
				boolean isDir = FileUtils.isDirectoryPath(sourceDir) ;
				if (isDir) {
					this.sourcePaths = new ArrayList<String>();
					directories = new ArrayList<String>();
					mediaPaths = new ArrayList<String>(); 
					scannedPaths = new ArrayList<String>();
					File mf = new File(targetPath);
					collectPaths(mf, sourcePaths, directories, scannedPaths, mediaPaths);
					// refreshMediaStore returns at once unless this flag is set; it is set for
					// files and directories alike.
					scanned = true;
					if(fileSystem.getType().isDirectory()){
						refreshMediaStore();
					}
				}
				
				// Internal and USB storage are scanned by path and new name; other storage gets
				// the entry, target and gathered media type bits.
				if(FileUtils.isInternalStorage(fileSystem.getPath())
						|| FileUtils.isUsbStorage(fileSystem.getPath())) {
					FileSystemRegistry.getInstance().scanPath(fileSystem.getPath(), fileSystem.getPath(), fileName);
				} else {
					FileSystemRegistry.getInstance().scanPath(fileSystem, targetPath, mediaType);
				}
	
			}
		}
		
		return result;
	}
	@Override
	protected void afterRun() {
		super.afterRun();
		if(fileSystem.getType().isFile()){
			refreshMediaStore();
		}
		
		int status = getResult().status;
		if(status==0 || 4==status ){
			FileExplorerActivity.refresh(true);
		}
	}
	protected void refreshMediaStore(){
		// scanned is set only after a successful copy, so a failed task changes nothing here.
		if(!scanned || FileUtils.isExcluded(fileSystem.getPath())){
			return;
		}
		
		boolean bdir = fileSystem.getType().isDirectory();
		boolean single = fileSystem.getType().isFile();
		// Single-file sources get a trailing slash before being inserted.
		if(single && !sourceDir.endsWith("/")){
			sourceDir +="/";
		}
		try{
			// Only a directory whose source equals the target, ignoring case, is renamed in place.
			if(sourceDir!=null && bdir && sourceDir.equalsIgnoreCase(targetPath)){
				MediaStoreUtils.renameMedia(sourceDir, targetPath);
			}else{
				// A single file with no collected media paths is removed by its target path alone.
				if(single && mediaPaths.size()==0){
					MediaStoreUtils.removeMediaPath(targetPath);
				}else{
					MediaStoreUtils.removeMediaPaths(mediaPaths, null);
				}
	
				if(sourceDir!=null){
					if(bdir){
						MediaStoreUtils.insertMediaDir(sourceDir);
					}else{
						MediaStoreUtils.insertMediaFile(sourceDir);
					}
				}
			}	
		}catch(MediaStoreInsertException e){
			e.printStackTrace();
			ErrorReporter.report(e);
		}
	}
}
