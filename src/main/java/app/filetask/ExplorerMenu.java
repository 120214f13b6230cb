/*
 * Builds the file explorer's menu panel, whose context must be a FileExplorerActivity. load passes
 * the path and entries to the FileListPresenter, summarises them in a FileSelectionInfo, and sets
 * the panel's item keys from the presenter's columns. Depending on the selection it then updates
 * the states of every column or only of "extra". reload repeats this for the activity's current
 * path with no entries.
 */
package app.filetask;

import android.app.Activity;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.fs.FsEntry;

import java.util.List;
import java.util.Map;

/**
 * 文件列表菜单
 */

public class ExplorerMenu extends BasePanel {

    private FileExplorerActivity activity;
    private FileListPresenter presenter;
    private boolean isLoaded = false;

    public ExplorerMenu(Activity activity, boolean dropMenu, LinearLayout layout, boolean compact) {
        super(activity, dropMenu, compact);
        setupPanel();
    }

    /**
     * With an empty selection and more than five presenter columns, only the first four are kept
     * and "extra" is added; for example, seven columns become five keys.
     */
    private String[] buildColumns(FileSelectionInfo info) {
        String[] columns = presenter.getColumns(info);

        if (info.itemCount == 0 && columns.length > 5) {
            return new String[]{
                    columns[0],
                    columns[1],
                    columns[2],
                    columns[3],
                    "extra"
            };
        }

        return columns;
    }

    private void refresh() {
        presenter.refresh();
    }

    public void load(String path, List<FsEntry> files) {
        presenter.update(path, files);

        FileSelectionInfo info = new FileSelectionInfo(path, files);
        String[] columns = buildColumns(info);

        if (columns != null) {
            setItemKeys(columns);
        }

        // With no entries, every shown column has its state updated. With one entry, "extra" alone
        // is updated when rootOnly holds (a folder outside a storage root) and it is the PCS root
        // or an unknown type. With several entries, "extra" alone is updated when folders are
        // present, the path is not LAN and the PCS root or an unknown file is included. In all
        // other cases no state is updated.
        if (info.itemCount == 0) {
            updateItemStates(columns);
        } else if (info.itemCount == 1) {
            if (info.rootOnly) {
                if (info.includesPcsRoot || info.hasUnknown) {
                    updateItemStates(new String[]{"extra"});
                    return;
                }
            }
        } else if (!info.isFileOnly && info.hasFolders
                && !info.isLan && (info.includesPcsRoot || info.hasUnknown)) {
            updateItemStates(new String[]{"extra"});
            return;
        }
    }

    @Override
    protected void initActivity() {
        if (context instanceof FileExplorerActivity) {
            activity = (FileExplorerActivity) context;
            presenter = new FileListPresenter(activity);
            presenter.init();
        } else {
            throw new IllegalArgumentException("Need FileExplorerActivity as the first argument");
        }
    }

    @Override
    protected Map<String, ListMenuItem> getItemMap() {
        return presenter.getItemMap();
    }

    protected void setupPanel() {
        // The compact flag picks only the column tint colour, and the presenter is refreshed
        // afterwards.
        if (compact) {
            setColumnsRes(R.color.item_secondary_text);
        } else {
            setColumnsRes(R.color.explorer_menu_tint);
        }

        refresh();
    }

    /**
     * Passing null entries gives an itemCount of zero, so buildColumns may trim the columns and
     * every column's state is updated.
     */
    public void reload() {
        load(activity.getCurrentPath(), null);
    }
}
