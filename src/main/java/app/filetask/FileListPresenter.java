package app.filetask;

import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.ExplorerMenuDialog;
import com.pelvorix.android.ui.dialog.FileActionDialog;
import com.pelvorix.fs.FsEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The actions of the file list's menu on the files selected in the main window: copy, cut, delete
 * and properties (of one file) of a selection; a new folder and reading the folder again with none;
 * more tools ("extra") in either case.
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
                return true;
            }
        });
        put("cut", R.drawable.menu_cut, R.string.menu_cut, null, new OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                activity.setClipboardItems(files, true);
                return true;
            }
        });
        put("delete", R.drawable.menu_delete, R.string.menu_delete, null, new OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                FileDeleter.delete(activity, new ArrayList<FsEntry>(files), new OperationListener() {
                    @Override
                    public void onStatusChanged(Task task, int oldStatus, int newStatus) {
                        if (newStatus == 4 || newStatus == 5) {
                            FileExplorerActivity.refresh(true);
                        }
                    }
                });
                return true;
            }
        });
        put("property", R.drawable.menu_property, R.string.contextmenu_Property, new ListMenuItem.ItemFilter() {
            public boolean passesFilter(FileSelectionInfo info) {
                return info.itemCount == 1;
            }
        }, new OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                new FileActionDialog(activity, files.get(0), false).show();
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
                new ExplorerMenuDialog(activity).show();
                return true;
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
        return new String[]{"copy", "cut", "delete", "property", "extra"};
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
