package app.filetask;

import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.FileOperationUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.android.ui.dialog.BatchRenameDialog;
import com.pelvorix.android.ui.dialog.BookmarkDialog;
import com.pelvorix.android.ui.dialog.ExplorerMenuDialog;
import com.pelvorix.android.ui.dialog.FileActionDialog;
import com.pelvorix.android.ui.dialog.FileInfoDialog;
import com.pelvorix.android.ui.dialog.NameInputDialog;
import com.pelvorix.android.ui.dialog.PasswordDialog;
import com.pelvorix.android.ui.dialog.ShareDialog;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.android.view.BaseDevicePage;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.io.archive.aeszip.AesZipWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The actions of the file list's menu on the files selected in the main window: copy, cut, delete,
 * rename (one file, or several by BatchRenameDialog), share (one file), compress to a zip (with or
 * without a password), bookmark (one folder) and properties of a selection; a new folder and
 * reading the folder again with none; more tools ("extra") in either case. Copy, cut, delete,
 * rename and compress end the selection.
 */
public class FileListPresenter {

    private final FileExplorerActivity activity;
    private final Map<String, ListMenuItem> items = new HashMap<String, ListMenuItem>();
    private String path;
    private List<FsEntry> files = new ArrayList<FsEntry>();

    public FileListPresenter(FileExplorerActivity activity) {
        this.activity = activity;
        this.path = activity.getCurrentPath();
    }

    public void init() {
        put("copy", R.drawable.menu_copy, R.string.menu_copy, null, new OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                activity.setClipboardItems(files, false);
                endSelection();
                return true;
            }
        });
        put("cut", R.drawable.menu_cut, R.string.menu_cut, null, new OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                activity.setClipboardItems(files, true);
                endSelection();
                return true;
            }
        });
        put("delete", R.drawable.menu_delete, R.string.menu_delete, null, new OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (isServerList()) {
                    // a saved server's row: the server is forgotten, its files stay
                    for (FsEntry file : files) {
                        AppSettings.getInstance().removeServer(file.getPath());
                    }
                    activity.refreshCurrentPage();
                    endSelection();
                    return true;
                }
                FileDeleter.delete(activity, new ArrayList<FsEntry>(files), new OperationListener() {
                    @Override
                    public void onStatusChanged(Task task, int oldStatus, int newStatus) {
                        if (newStatus == 4 || newStatus == 5) {
                            FileExplorerActivity.refresh(true);
                        }
                    }
                });
                ExitStatistics.reportDeleteFile(activity, path);
                endSelection();
                return true;
            }
        });
        put("rename", R.drawable.menu_rename, R.string.operation_rename, null, new OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (files.size() == 1) {
                    rename(files.get(0));
                } else {
                    new BatchRenameDialog(activity, new ArrayList<FsEntry>(files), path).show();
                }
                endSelection();
                return true;
            }
        });
        put("share", R.drawable.menu_share, R.string.menu_share, new ListMenuItem.ItemFilter() {
            public boolean passesFilter(FileSelectionInfo info) {
                return info.itemCount == 1;
            }
        }, new OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                new ShareDialog(activity, files.get(0).getPath(), null).startShare();
                return true;
            }
        });
        put("compress", R.drawable.menu_compress, R.string.menu_compress, new ListMenuItem.ItemFilter() {
            public boolean passesFilter(FileSelectionInfo info) {
                return FileUtils.isLocalPath(info.path);
            }
        }, new OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                final List<FsEntry> selection = new ArrayList<FsEntry>(files);
                new BaseDialog.Builder(activity).setTitle(R.string.menu_compress).setItems(null, new CharSequence[]{
                        activity.getString(R.string.compress_zip), activity.getString(R.string.compress_zip_password)}, -1,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                dialog.dismiss();
                                compress(selection, which == 1);
                            }
                        }).show();
                endSelection();
                return true;
            }
        });
        put("bookmark", R.drawable.menu_bookmark, R.string.menu_bookmark, new ListMenuItem.ItemFilter() {
            public boolean passesFilter(FileSelectionInfo info) {
                return info.itemCount == 1 && info.files.get(0).isDirectory();
            }
        }, new OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                BookmarkDialog dialog = new BookmarkDialog(activity, null, null);
                if (dialog.addBookmark(files.get(0).getPath())) {
                    dialog.show();
                }
                return true;
            }
        });
        put("property", R.drawable.menu_property, R.string.contextmenu_Property, null, new OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (files.size() == 1) {
                    new FileActionDialog(activity, files.get(0), false).show();
                } else {
                    // an archive's page keeps no folder entry: its path stands for it
                    FsEntry folder = activity.getCurrentDirectory() != null ? activity.getCurrentDirectory() : new com.pelvorix.fs.NamedFileEntry(path);
                    new FileInfoDialog(activity, files, folder, !new FileSelectionInfo(path, files).isFileOnly).show();
                }
                return true;
            }
        });
        put("new", R.drawable.paste_new, R.string.new_folder, null, new OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                activity.createNew(path, true);
                return true;
            }
        });
        put("refresh", R.drawable.menu_refresh, R.string.menu_refresh, null, new OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                activity.refreshCurrentPage();
                return true;
            }
        });
        put("extra", R.drawable.classify_more, R.string.settings_more, null, new OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                ExplorerMenuDialog dialog = new ExplorerMenuDialog(activity);
                dialog.setListListener(activity.getCurrentPage());
                dialog.setIconListener(activity.getCurrentPage());
                dialog.show();
                return true;
            }
        });
    }

    // The page lists the saved servers (the drawer's FTP, Windows share): its rows are no files.
    private boolean isServerList() {
        return FileUtils.isServerRootPath(path) || FileUtils.isSmbRootPath(path);
    }

    // The page shown leaves selection mode.
    private void endSelection() {
        BaseDevicePage page = activity.getCurrentPage();
        if (page != null) {
            page.setSelectMode(false);
        }
    }

    // Asks the new name of one file and renames it in its folder.
    private void rename(final FsEntry file) {
        NameInputDialog dialog = new NameInputDialog(activity, activity.getString(R.string.operation_rename), file.getName());
        dialog.setListener(new NameInputDialog.OnConfirmListener() {
            public boolean onConfirm(String name) {
                if (isServerList()) {
                    // a saved server's row: the name that the list shows
                    AppSettings.getInstance().putServer(file.getPath(), name, AppSettings.getInstance().getServerAttributes(file.getPath()));
                } else if (!rename(file, name)) {
                    activity.showMessage(R.string.operation_failed);
                    return false;
                }
                activity.refreshCurrentPage();
                return true;
            }
        });
        dialog.show();
    }

    // Renames the file in its folder; false also when its server has gone.
    private boolean rename(FsEntry file, String name) {
        try {
            return FileOperationUtils.rename(activity, file, name, FileUtils.getParentDir(file.getPath()), false, false);
        } catch (FileSystemException e) {
            return false;
        }
    }

    // Asks the archive's name (and a password), then zips the files into the folder shown, off the
    // main thread; the page reads its folder again when the archive is written.
    private void compress(final List<FsEntry> selection, final boolean withPassword) {
        final String folder = path;
        NameInputDialog dialog = new NameInputDialog(activity, activity.getString(R.string.menu_compress),
                FileUtils.getBaseName(selection.get(0).getName()) + ".zip");
        dialog.setListener(new NameInputDialog.OnConfirmListener() {
            public boolean onConfirm(String name) {
                final String archive = folder.endsWith("/") ? folder + name : folder + "/" + name;
                if (!withPassword) {
                    writeArchive(archive, null, selection);
                    return true;
                }
                new PasswordDialog(activity, true) {
                    @Override
                    protected void onPositive() {
                        dismiss();
                        writeArchive(archive, getPassword(), selection);
                    }

                    @Override
                    protected void onNegative() {
                        dismiss();
                    }
                }.show();
                return true;
            }
        });
        dialog.show();
    }

    private void writeArchive(final String archive, final String password, List<FsEntry> selection) {
        final List<String> paths = new ArrayList<String>();
        for (FsEntry file : selection) {
            paths.add(file.getPath());
        }
        TaskExecutor.execute(new Runnable() {
            public void run() {
                boolean written = false;
                try {
                    (password == null ? new ArchiveJob(archive, null, null) : new AesZipWriter(archive, null, password)).compress(paths);
                    written = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean success = written;
                activity.postToUi(new Runnable() {
                    public void run() {
                        if (success) {
                            ExitStatistics.reportCompress(activity);
                        } else {
                            activity.showToast(R.string.operation_failed);
                        }
                        activity.refreshCurrentPage();
                    }
                });
            }
        });
    }

    private void put(String key, int icon, int title, ListMenuItem.ItemFilter filter, OnMenuItemClickListener listener) {
        this.items.put(key, new ListMenuItem(icon, this.activity.getString(title)).applyFilter(filter).applyClickListener(listener));
    }

    public Map<String, ListMenuItem> getItemMap() {
        return this.items;
    }

    public String[] getColumns(FileSelectionInfo info) {
        if (info.itemCount == 0) {
            return new String[]{"new", "refresh", "extra"};
        }
        return new String[]{"copy", "cut", "delete", "rename", "share", "compress", "bookmark", "property", "extra"};
    }

    // The files selected in the folder path; null is no selection.
    public void update(String path, List<FsEntry> files) {
        this.path = path;
        this.files = files == null ? new ArrayList<FsEntry>() : new ArrayList<FsEntry>(files);
        refresh();
    }

    // Each item is enabled as far as the selection allows it.
    public void refresh() {
        if (this.path == null) {
            return;
        }
        FileSelectionInfo info = new FileSelectionInfo(this.path, this.files);
        for (ListMenuItem item : this.items.values()) {
            item.applyEnabled(item.passesFilter(info));
        }
    }
}
