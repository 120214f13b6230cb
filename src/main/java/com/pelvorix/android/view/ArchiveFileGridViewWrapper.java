/*
 * Shows an archive file as a browsable grid page and lets the user open, extract or copy its
 * entries. load and navigateTo start a background thread that probes the archive with
 * tryOpenArchive and asks for a password on the UI thread if it is encrypted. ArchiveOpenThread
 * then opens and loads it and posts a message to messageHandler, which reloads the grid from
 * currentFile, shows an error, or opens an extracted entry. Clicking a folder moves currentFile
 * and refreshes, while clicking a file extracts it once through ExtractFileDialog and caches the
 * result. cleanup deletes temporary files and closes the archive, or postpones the close while an
 * extraction started by extractEntries is running.
 */
package com.pelvorix.android.view;

import com.pelvorix.android.pop.R;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Toast;

import com.pelvorix.android.pop.AppConstants;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.android.util.AppLog;
import com.pelvorix.android.util.FileTypeUtils;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.ArchiveCharsets;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.impl.compress.CompressEntryFile;
import com.pelvorix.fs.impl.compress.CompressFile;
import com.pelvorix.fs.util.SizeFormatter;
import com.pelvorix.io.model.ArchiveEntryFile;

import app.filetask.ActivityContext;
import app.filetask.ArchiveTypes;
import app.filetask.ArchiveWriterFactory;
import app.filetask.Archive;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArchiveFileGridViewWrapper extends BaseDevicePage {

    /**
     * Called on the UI thread from the finally block of ArchiveOpenThread.openArchive, so it runs
     * after a failed open as well as a successful one.
     */
    public interface OnArchiveLoadedListener {
        void onLoaded(ArchiveFileGridViewWrapper wrapper);
    }

    /**
     * Set by ArchiveOpenThread before load() runs, so cleanup can close it even if loading later
     * fails; null until the first open.
     */
    private Archive archive = null;
    /**
     * Page path of the archive; FileUtils.getLocalPath turns it into a file path before opening,
     * and refresh uses it as the prefix of currentPath.
     */
    public String archivePath = null;
    /**
     * Charset used to decode entry names, both when opening and when extracting.
     */
    public String encoding = ArchiveCharsets.CHARSETS[0];
    /**
     * Set from the probe dialog once the archive accepts it; applied in openArchive and passed on
     * to extract dialogs and to copied entries.
     */
    protected String password;

    /**
     * Folder inside the archive whose children are listed; a path of "/" marks the root, where
     * goUp and getParentEntry stop.
     */
    private File currentFile;
    /**
     * Recorded in onEntryClick before extraction, so message 1 stores its result under the entry
     * that was clicked.
     */
    private String currentEntryPath = "";
    private Handler messageHandler;
    /**
     * Entry path to extracted local file, so a second click opens the file without extracting
     * again; cleanup deletes these files.
     */
    private Map<String, File> extractedFiles = new HashMap<String, File>(10);
    private  com.pelvorix.android.pop.app.compress.ExtractFileDialog extractDialog;
    private  com.pelvorix.android.pop.app.compress.PasswordDialog passwordDialog;

    /**
     * Set from the remember flag of the option dialog in compressEntries; while true, later calls
     * reuse compressMode and extractDir without showing the dialog.
     */
    private boolean archiveEncrypted = false;
    /**
     * 3 extracts to the chosen target, 1 to the archive's own folder, any other value to a folder
     * named after the archive.
     */
    private int compressMode;
    private String extractDir;

    /**
     * True between onStart and onFinish of an extraction; cleanup reads it to decide whether
     * closing must wait.
     */
    protected boolean compressing = false;
    private OnArchiveLoadedListener loadedListener;
    private SparseBooleanArray selectedPositions = new SparseBooleanArray();

    private com.pelvorix.android.ui.dialog.ProgressDialog archiveProgress;
    /**
     * Archive whose close cleanup postponed; onFinish closes it only if it is still the current
     * archive.
     */
    private Archive deferredCloseArchive = null;

    public ArchiveFileGridViewWrapper(Activity activity, ActivityContext activityContext, Callback cb) {
        super(activity, activityContext, cb, false);
        // Item clicks resolve the adapter entry and go to onEntryClick.
        setItemClickListener(new FeaturedGridViewWrapper.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View v, int position) {
                FsEntry entry = getItem(position);
                onEntryClick(entry, v, position);
            }
        });
        // Message codes: 0 after a successful load (reload the grid), 1 with the path of an
        // extracted file, 2 with error text. Worker threads post here so the view is touched only
        // on the handler's thread.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message m) {
                try {
                    if (1 == m.what) {
                        if (null != extractDialog)
                            extractDialog.dismiss();
                        // Caches the extracted file before opening it, so cleanup can delete it
                        // and the next click skips extraction.
                        extractedFiles.put(currentEntryPath, new File(m.obj.toString()));
                        openEntryWithApp(m.obj.toString());
                    } else if (2 == m.what) {
                        ToastHelper.showToast(context, m.obj.toString(), Toast.LENGTH_SHORT);
                        // Replaces the loading hint so the error toast is not left behind a
                        // spinner.
                        showContent();
                    } else if (m.what == 0) {
                        reload();
                    }
                } catch (NullPointerException e) { }
            }
        };

        archiveProgress = new com.pelvorix.android.ui.dialog.ProgressDialog(context) {

        };
    }

    /**
     * Precondition: extractDir and compressMode are already set by compressEntries. Each selected
     * entry is passed by its display path, and the task reads the archive from its local file with
     * the current encoding and password.
     */
    private void extractEntries(List<FsEntry> selectedEntries, boolean withFullPath) {
        String needUnzipFile = FileUtils.getLocalPath(archivePath);
        List<String> uncompressedFiles = new ArrayList<String>();
        for (int i = 0; i < selectedEntries.size(); i++) {
            uncompressedFiles.add(selectedEntries.get(i).getDisplayPath());
        }

        com.pelvorix.android.pop.app.compress.ExtractTask task = new com.pelvorix.android.pop.app.compress.ExtractTask(this, context,
            needUnzipFile, encoding, extractDir, password, uncompressedFiles, withFullPath, true, compressMode, null);
        task.setListener(new com.pelvorix.android.pop.app.compress.ExtractListener() {
            @Override
            public void onStart() {
                // Marks an extraction as running so cleanup defers closing the archive.
                compressing = true;
            }

            @Override
            public void onFinish() {
                compressing = false;
                // cleanup skips closeArchive while compressing is true, so an archive it deferred
                // is closed here once extraction ends.
                if (deferredCloseArchive == archive && archive instanceof app.filetask.ArchiveReader && ((app.filetask.ArchiveReader) archive).isOpen())
                    closeArchive();
                // Cleared in every case, so a later cleanup starts without a stale deferred
                // archive.
                deferredCloseArchive = null;
            }
        });
        task.startExtract();
    }

    /**
     * Opens and loads the archive off the UI thread. cancel() only sets a flag, which is checked
     * between the slow steps so that a superseded thread stops before it touches the page.
     */
    class ArchiveOpenThread extends Thread {
        boolean cancelled = false;
        private void openArchive(final String archivePath, String password) {
            try {
                // If a cancel arrived during the open, this instance is closed and the archive
                // field is left alone.
                Archive opened = ArchiveWriterFactory.open(archivePath, encoding, true, password);
                if (cancelled) {
                    opened.close();
                    return;
                }
                // Stored before load(), so cleanup can close it even if load() throws.
                archive = opened;
                // make sure we delete the previous temporary files
                clearTempFiles();
                if (cancelled) {
                    return;
                }
                // Uses the password confirmed in the probe dialog, not the method parameter, which
                // only goes to the open call.
                if (ArchiveFileGridViewWrapper.this.password != null) {
                    archive.setPassword(ArchiveFileGridViewWrapper.this.password);
                }

                // Reads the entry list; after this getRootFile gives the top folder shown first.
                archive.load();

                if (cancelled) {
                    return;
                }
                currentFile = archive.getRootFile();

                if (cancelled) {
                    return;
                }
                // Code 0 makes the handler call reload(), which lists currentFile.
                messageHandler.sendEmptyMessage(0);
            } catch (Throwable e) {
                AppLog.error("ArchiveFileGridViewWrapper", "Failed to open the archive file: " + archivePath, e);

                if (cancelled) {
                    return;
                }
                String errMsg = e.getMessage();
                if (errMsg != null) {
                    // The plain token is also a prefix of NOT_SUPPORTED_ENC_ALG_STRENGTH, so the
                    // strength variant is excluded here and handled by the next branch. With the
                    // plugin present, openArchive runs again with ArchiveTypes.SEVEN_ZIP as its
                    // second argument.
                    if (errMsg.contains("NOT_SUPPORTED_ENC_ALG") && !errMsg.contains("NOT_SUPPORTED_ENC_ALG_STRENGTH")) {
                        if (com.pelvorix.io.archive.sevenzip.SevenZipPlugin.isAvailable(null,
                                com.pelvorix.io.archive.sevenzip.SevenZipPlugin.PLUGIN_ID)) {
                            openArchive(archivePath, ArchiveTypes.SEVEN_ZIP);
                            return;
                        }
                        errMsg = errMsg.replaceAll("NOT_SUPPORTED_ENC_ALG", getString(R.string.archive_enc_not_supported));
                    } else if (errMsg.contains("NOT_SUPPORTED_ENC_ALG_STRENGTH")) {
                        errMsg = errMsg.replaceAll("NOT_SUPPORTED_ENC_ALG", getString(R.string.archive_enc_strength_not_supported));
                    } else if (errMsg.contains("not a WinZip AES")) {
                        if (com.pelvorix.io.archive.sevenzip.SevenZipPlugin.isAvailable(null,
                                com.pelvorix.io.archive.sevenzip.SevenZipPlugin.PLUGIN_ID)) {
                            openArchive(archivePath, ArchiveTypes.SEVEN_ZIP);
                            return;
                        }
                        errMsg = getString(R.string.archive_enc_not_supported);
                    } else if (errMsg.contains("rarEncryptedException")) {
                        if (com.pelvorix.io.archive.sevenzip.SevenZipPlugin.isAvailable(null,
                                com.pelvorix.io.archive.sevenzip.SevenZipPlugin.PLUGIN_ID)) {
                            if (!tryOpenArchive(archivePath))
                                openArchive(archivePath, ArchiveTypes.SEVEN_ZIP);
                            return;
                        }
                        errMsg = getString(R.string.archive_enc_not_supported);
                    } else if (errMsg.contains("Permission denied")) {
                        if (!FileUtils.isAccessiblePath(archivePath)) {
                            errMsg = getString(R.string.archive_no_permission);
                        }
                    }
                }
                // Code 2 makes the handler show this text as a toast and leave the loading state.
                errMsg += ": " + archivePath;
                messageHandler.sendMessage(messageHandler.obtainMessage(2, errMsg));
            } finally {
                // Runs on every exit, including cancelled ones and each nested retry call, so
                // listener and callback can be notified more than once for one load.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadedListener!=null)
                            loadedListener.onLoaded(ArchiveFileGridViewWrapper.this);
                        if (callback!=null)
                            callback.onLoadFinished(ArchiveFileGridViewWrapper.this, true);
                    }
                });
            }
        }

        protected void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            // Starts without a password argument; a password confirmed earlier reaches the archive
            // through the outer field.
            openArchive(FileUtils.getLocalPath(archivePath), null);
        }
    }

    /**
     * Returns false only when the path is neither a zip nor a valid rar, and then the caller
     * starts ArchiveOpenThread itself. Otherwise this method has taken over and returns true,
     * unless opening throws IOException.
     */
    private boolean tryOpenArchive(final String archivePath) {

        // Lower-cased only for the ".rar" suffix check.
        String lowerCase = archivePath.toLowerCase();

        if (FileTypeUtils.isZipArchive(archivePath) || lowerCase
                .endsWith(".rar") && new com.pelvorix.io.archive.sevenzip.format.ArchiveProbe(
                        archivePath, "AUTO", null).isValid()) {
        } else {
            return false;
        }
        try {
            // A separate probe instance, shadowing the field, used only to learn whether a
            // password is needed; it is closed before the real open.
            final Archive archive = ArchiveWriterFactory.open(archivePath, encoding,
                    true, null);
            // The dialog is shown on the UI thread and this method returns true at once; opening
            // continues from the dialog buttons.
            if (archive.isEncrypted()) {
                StringUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final com.pelvorix.android.pop.app.compress.PasswordDialog dialog
                                = new com.pelvorix.android.pop.app.compress.PasswordDialog(context, false, true);

                        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int whichButton) {
                                String password = dialog.getPassword();
                                // On a correct password it is stored for ArchiveOpenThread, the
                                // probe is closed and the real open starts; a wrong one shows a
                                // toast and returns without dismissing the dialog.
                                if (archive.checkPassword(password)) {
                                    ArchiveFileGridViewWrapper.this.password = password;
                                    dialog.dismiss();
                                    closeProbe(archive);
                                    archiveThread = new ArchiveOpenThread();
                                    archiveThread.start();
                                } else {
                                    ToastHelper.showMessageIdIn(context, R.string.password_wrong, Toast.LENGTH_LONG);
                                    return;
                                }
                            }
                        });
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int whichButton) {
                                dialog.dismiss();
                                closeProbe(archive);
                                // Cancelling the password prompt closes this page, since the
                                // archive cannot be listed without it.
                                FileExplorerActivity.getInstance().closePage(ArchiveFileGridViewWrapper.this);
                            }
                        });
                        dialog.show();
                    }
                });
            } else {
                // Not encrypted: the probe is closed and the full open runs on its own thread.
                archive.close();
                archiveThread = new ArchiveOpenThread();
                archiveThread.start();
            }
        } catch (IOException e) {
            // An open failure returns false, so the caller falls back to ArchiveOpenThread, which
            // reports the error.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Close errors are only logged, so a failing close does not stop the dialog flow.
     */
    private static void closeProbe(Archive probe) {
        try {
            probe.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Latest opener; load and navigateTo cancel it before starting another, so only the newest
     * load posts results.
     */
    private ArchiveOpenThread archiveThread = null;

    /**
     * Shows the loading hint, stops any running open and releases the old archive before probing.
     * The probe runs on a new thread because tryOpenArchive does file I/O; when it returns true it
     * has already started, or will start, ArchiveOpenThread itself.
     */
    public void load(OnArchiveLoadedListener listener) {
        loadedListener = listener;
        showHintText(getString(R.string.archive_loading));
        if (archiveThread != null) {
            archiveThread.cancel();
        }
        if (archive != null) {
            cleanup();
        }

        final String path = FileUtils.getLocalPath(archivePath);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (tryOpenArchive(path))
                    return;
                archiveThread = new ArchiveOpenThread();
                archiveThread.start();
            }
        }).start();
    }

	protected void onEntryClick(FsEntry entry, View v, int pos) {
		// Entries come from refresh, which wraps every child in CompressFile, so the cast holds
		// for items of this page.
		CompressFile file = (CompressFile)entry;
		File fileObj = file.getFile();
		String filePath = fileObj.getPath();

        // A folder becomes the listed folder, the grid is rebuilt and the path listener is told
        // the new path.
        if (fileObj.isDirectory()) {
            currentFile = fileObj;
            this.reload();
            if (null != pathListener) {
                pathListener.onPathChanged(getPath(), true);
            }
        } else {
        	// Unsupported file names are rejected before any extraction work starts.
        	if (FileTypeUtils.isUnsupportedName(fileObj.getName())) {
                ToastHelper.showToast(context,getString(R.string.archive_entry_not_supported),Toast.LENGTH_SHORT);
                return;
            }

            File existingFile = extractedFiles.get(filePath);
            if (existingFile == null) {
                this.currentEntryPath = filePath;

                // Built once and reused for later clicks; navigateTo drops it when another archive
                // is opened, so a new one is bound to that archive.
                if (null == extractDialog) {
                	extractDialog = new com.pelvorix.android.pop.app.compress.ExtractFileDialog(this, context, messageHandler, archive);
                }

                ArchiveEntryFile archiveFile = (ArchiveEntryFile)fileObj;

                extractDialog.setEntryPath(currentEntryPath);
                extractDialog.setEntry(archiveFile);

                // With a known password the extract dialog opens directly; isContextAlive keeps it
                // from showing on a finished activity.
                if (null != password) {
                	extractDialog.setPassword(password);

                    if (StringUtils.isContextAlive(context)) {
                        extractDialog.show();
                    }
                } else {
                    // Built once; its OK button hands the typed password to the extract dialog and
                    // then shows it.
                    if (null == passwordDialog) {
                    	passwordDialog= new com.pelvorix.android.pop.app.compress.PasswordDialog(context, false, true);
                        passwordDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                                getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    	extractDialog.setPassword(passwordDialog.getPassword());
                                        if (StringUtils.isContextAlive(context)) {
                                            extractDialog.show();
                                        }

                                        passwordDialog.dismiss();
                                    }
                                });
                        passwordDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    	passwordDialog.dismiss();
                                    }
                                });
                    }

                    // A password typed earlier in the reused dialog lets later encrypted entries
                    // skip the prompt unless extractDialog.needsPassword() reports it still needs
                    // one; unencrypted entries go straight to extraction.
                    if (archiveFile.isEncrypted()
                            && (extractDialog.needsPassword() || !passwordDialog.hasPassword())) {
                        passwordDialog.show();
                    } else if (StringUtils.isContextAlive(context)) {
                        extractDialog.show();
                    }
                }
            } else
                openEntryWithApp(existingFile.getAbsolutePath());
        }
    }

    /**
     * Local files whose type FileTypeUtils reports as -1 go to an "open as" chooser. Other files
     * get an intent from FileOpenIntents: internal types start through startIntent, others are
     * launched through IntentStarter. Failures become toasts, with a no-app message for
     * ActivityNotFoundException.
     */
    private void openEntryWithApp(String path) {
        try {
			if (FileUtils.isLocalFile(path) && FileTypeUtils.getFileType(path) == -1) {
				Activity activity = getActivity();
				if (activity != null) {
					com.pelvorix.android.pop.view.utils.IntentStarter.openAs(activity, path);
				}
				return;
			}
			Intent intent = com.pelvorix.android.pop.app.FileOpenIntents.create(context, path);
			if (intent == null) {
				ToastHelper.showToast(context,
						getString(R.string.archive_no_app_to_open),
						Toast.LENGTH_SHORT);
				return;
			}

			if (FileTypeUtils.isInternalType(path)) {
				startIntent(intent);
			} else {
			// Clearing the component lets the system pick the handling app instead of a fixed
			// activity.
			intent.setComponent(null);
			Activity activity = getActivity();
			if (activity != null) {
				com.pelvorix.android.pop.view.utils.IntentStarter.start(activity, intent, path);
			}
			}
        } catch (Exception e) {
        	if (e instanceof ActivityNotFoundException) {
              ToastHelper.showToast(context,
                      getString(R.string.archive_no_app_to_open),
                      Toast.LENGTH_SHORT);
        	} else {
                ToastHelper.showToast(context,
                        getString(R.string.archive_open_failed) + ":" + e.getMessage(),
                        Toast.LENGTH_SHORT);
        	}
        }
    }

    @Override
    public void navigateTo(String remotePath, TypedMap args) {

		// Same archive root as the current page: moves inside the loaded archive without reopening
		// it.
		if (currentPath != null
				&& FileUtils.getArchiveRoot(currentPath).equals(
						FileUtils.getArchiveRoot(remotePath))) {
			currentPath = remotePath;
			try {
				String filePath;
				// The archive root maps to entry path "/", the same marker refresh and goUp use
				// for the top folder.
				if (FileUtils.isArchiveRoot(remotePath)) {
					filePath = "/";
				} else {
					filePath = FileUtils.getEntryPath(remotePath);
				}
				// While the archive is still opening there is nothing to look up; currentPath is
				// already updated and the load's own reload will show it.
				if (archive==null)return;
				ArchiveEntryFile file = archive.getEntry( filePath);
				// An unknown entry leaves currentFile as it was, but the grid is still reloaded
				// and the listener notified.
				if (null != file) {
					currentFile = file;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

			reload();
			if (null != pathListener) {
				pathListener.onPathChanged(getPath(), true);
			}
			return;
		}

		// The dialog is bound to the old archive, so it is dropped before another archive opens.
		if (extractDialog!=null)extractDialog = null;

		// From here the steps match load, except that loadedListener is kept.
		archivePath = remotePath;
		currentPath = remotePath;
		if (null != pathListener) {
			pathListener.onPathChanged(getPath(), true);
		}
		showHintText(getString(R.string.archive_loading));
		if (archiveThread != null) {
			archiveThread.cancel();
		}
		if (archive != null) {
			cleanup();
		}

		final String path = FileUtils.getLocalPath(remotePath);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (tryOpenArchive(path)) {
					return;
				}
				archiveThread = new ArchiveOpenThread();
				archiveThread.start();

			}
		}).start();

    }

    /**
     * Extracts the selected entries: the option dialog picks the destination unless a remembered
     * choice exists, then extractEntries does the work.
     */
    public void compressEntries(final List<FsEntry> selectedEntries, final boolean withDirectories) {
        this.getSelectedItems();
        final String path = FileUtils.getLocalPath(this.archivePath);

        if (archiveEncrypted) {
        	extractEntries(selectedEntries, withDirectories);
            return;
        }

        com.pelvorix.android.pop.app.compress.ExtractOptionDialog compressTask = new com.pelvorix.android.pop.app.compress.ExtractOptionDialog(
                context, true, path, encoding, null,
                new com.pelvorix.android.pop.app.compress.ExtractOptionDialog.CompressTaskListener() {
                    public void onResult(com.pelvorix.android.pop.app.compress.ExtractOptionDialog task, com.pelvorix.android.pop.app.compress.ExtractOptionDialog.ExtractOption decompressOption) {
                        // A null option means the dialog was dismissed, so nothing is extracted.
                        if (null != decompressOption) {
                            File f = new File(path);
                            archiveEncrypted = decompressOption.remember;
                            compressMode = decompressOption.mode;
                            if (3 == compressMode) {
                                extractDir = decompressOption.targetPath;
                            } else if (1 == compressMode) {
                                extractDir = f.getParent();
                            } else {
                                // Example: path "/sdcard/docs/b.zip" has parent "/sdcard/docs",
                                // and the name from getNameWithoutExtension is appended after a
                                // slash.
                                extractDir = f.getParent() + "/" + SizeFormatter
                                        .getNameWithoutExtension(path);
                            }

                            extractEntries(selectedEntries, withDirectories);
                        }
                    }
                });
        compressTask.showOptions();
    }

    /**
     * addItems fills dataList; when it stays empty, a message chosen from the current path is
     * shown instead of an empty grid.
     */
    protected void showEntries(List<FsEntry> entrys) {
        showContent();
        addItems(entrys);
        if(dataList.size() == 0){
            if (FileUtils.isLocalPath(getPath())) {
                if(FileUtils.isStorageRoot(getPath())){
                    showErrorResId(R.string.archive_storage_empty);
                } else {
                    showErrorResId(R.string.archive_folder_empty);
                }
            } else {
                // Show message if we observed that external storage is unmounted
                String extStoragestate = Environment.getExternalStorageState();
                if (!Environment.MEDIA_MOUNTED.equals(extStoragestate)) {
                    showErrorResId(R.string.archive_sdcard_unmounted);
                    return;
                }
                showErrorResId(R.string.archive_no_files);
            }
        }else{
            // Non-empty lists are handed to the adapter.
            setData(dataList);
        }
    }

    @Override
    public void refresh(boolean refreshCache) {
        if (null != currentFile) {
            if (null != currentFile && !"/".equals(currentFile.getPath())) {
                currentPath = archivePath + '*' + currentFile.getPath();
            } else {
                currentPath = archivePath;
            }
            // Selection and data are cleared first, so old positions never point into the new
            // list.
            selectedPositions.clear();
            dataList.clear();
            File[] files = currentFile.listFiles();
        	List<FsEntry> es = new ArrayList<FsEntry>();
            for (File f : files) {
                // Each child is wrapped in CompressFile, the type onEntryClick and goUp expect.
                es.add(new CompressFile(f));
            }
            showEntries(es);
            showContent();
        }
    }

    /**
     * Moves currentFile and currentPath without reloading or notifying, so the caller must reload;
     * the archive must already be open.
     */
    public void navigateToPath(String path) {
        try {
            File file = archive.getEntry(path);
            if (null != file) {
                currentFile = file;
                currentPath = file.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPath() {
        return currentPath;
    }

    /**
     * Not a pure query: above the root it calls goUp, which changes the listed folder and reloads
     * the grid.
     */
    @Override
    public FsEntry getParentEntry() {
        if (null != currentFile && !"/".equals(currentFile.getPath())) {
            return goUp();
        }
        return null;
    }

    @Override
    public void reload() {
        refresh(false);
    }

    @Override
    public FsEntry goUp() {
        // At the root ("/") nothing changes and null is returned.
        if (null != currentFile && !"/".equals(currentFile.getPath())) {
            currentFile = currentFile.getParentFile();
            reload();
            if (null != pathListener) {
                pathListener.onPathChanged(getPath(), true);
            }
            return new CompressFile(currentFile);
        }
        return null;
    }

    @Override
    public boolean isVisible() {
        // Reports only whether the error layout is showing.
        if(errorLayout.getVisibility() == View.VISIBLE)
            return true;
        return false;
    }

    /**
     * Deletes the per-archive temp folder under AppConstants.ARCHIVE_TEMP_DIR, named from the
     * archive's file name; runs after each new open and in cleanup.
     */
    private void clearTempFiles() {
        if (null != archive) {
            SizeFormatter.deleteFile(SizeFormatter.toFile(AppConstants.ARCHIVE_TEMP_DIR + "/" + FileUtils.toTempDirName(FileUtils.getFileName(archive.getFilePath()))));
        }
    }

    /**
     * Stops running tasks and releases resources before closing; a close error is only logged, and
     * the field keeps its reference.
     */
    protected void closeArchive() {
        if (archive != null) {
        	archive.stopTasks();
        	archive.release();
        	try {
				archive.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }

    /**
     * Deletes cached extracted files and the temp folder. For pages opened with the isTmpFile
     * extra it also deletes the archive file and tries its parent folder, which File.delete
     * removes only when empty.
     */
    private void cleanup() {
        for (File f : extractedFiles.values()) {
            if (f.exists())
                f.delete();
        }
        extractedFiles.clear();
        clearTempFiles();

        boolean tmpFile = false;
        Activity activity = getActivity();
        if (activity != null) {
            tmpFile = activity.getIntent().getBooleanExtra("isTmpFile", false);
        }

        if (tmpFile) {
            String realPath = FileUtils.getLocalPath(archivePath);
            if(realPath == null)
                return;
            File temp = new File(realPath);
            temp.delete();
            temp.getParentFile().delete();
        }

        // While an extraction runs, closing is left to its onFinish listener.
        if (!compressing)
            closeArchive();
        else
            deferredCloseArchive = archive;
    }

    public File getCurrentFile() {
        return currentFile;
    }

    @Override
    public void onDestroy() {
        // Files and the archive are released before the base page tears down.
        cleanup();
        super.onDestroy();
    }

    public Archive getArchive() {
        return archive;
    }

    /**
     * The selected entries placed in their archive (with its password), so that a copy reads them
     * out of it.
     */
    @Override
    public List<FsEntry> getSelectedItems() {
        List<FsEntry> entries = new ArrayList<FsEntry>();
        // Each base selection is cast to CompressFile and wrapped with the open archive and its
        // local file path.
        for (FsEntry item : super.getSelectedItems()) {
            CompressEntryFile entry = new CompressEntryFile((CompressFile) item, archive, FileUtils.getLocalPath(archivePath));
            // The password is handed over through setDisplayName.
            entry.setDisplayName(password);
            entries.add(entry);
        }
        return entries;
    }

}
