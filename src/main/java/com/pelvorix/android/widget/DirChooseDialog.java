package com.pelvorix.android.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.StorageConfig;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.dialog.BaseDialog;
import com.pelvorix.fs.BaseFileEntry;
import com.pelvorix.fs.FileType;
import com.pelvorix.fs.Filter;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.impl.local.LocalFileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A folder browser in a dialog. It lists the entries of the shown folder that the filter accepts,
 * folders first, opens a folder on a tap and goes up with the first row. In directory mode the
 * shown folder is the choice; otherwise taps tick files, which getSelectedFiles returns.
 * Root mode -2 keeps the browser inside the folder it starts in, any other mode lets it go up to
 * "/".
 */
public class DirChooseDialog extends BaseDialog {
    // Bits of the selection mode.
    private static final int SELECT_FOLDERS = 1;
    private static final int SELECT_FILES = 2;
    private static final int CREATE_FOLDER = 4;

    private final Filter filter;
    private final String startPath;
    private final TextView pathView;
    private final ListView listView;
    private final EntryAdapter adapter = new EntryAdapter();
    private final List<FsEntry> entries = new ArrayList<FsEntry>();
    private final Set<FsEntry> selected = new LinkedHashSet<FsEntry>();
    private final boolean multiSelect;
    private int selectionMode = SELECT_FOLDERS;
    private int rootMode;
    private String currentPath;

    public DirChooseDialog(Context context, String path, Filter filter) {
        this(context, path, filter, -1, false);
    }

    public DirChooseDialog(Context context, String path, Filter filter, int rootMode) {
        this(context, path, filter, rootMode, false);
    }

    // multiSelect: entries can be ticked (see isDirectoryMode).
    public DirChooseDialog(Context context, String path, Filter filter, boolean multiSelect) {
        this(context, path, filter, -1, multiSelect);
    }

    private DirChooseDialog(Context context, String path, Filter filter, int rootMode, boolean multiSelect) {
        super(context);
        this.filter = filter == null ? Filter.acceptAll : filter;
        // a folder setting not chosen yet (no path) starts at the storage's root
        this.startPath = trimSlash(path == null ? StorageConfig.getDefaultPath() : path);
        this.rootMode = rootMode;
        this.multiSelect = multiSelect;
        LinearLayout content = (LinearLayout) InflaterProvider.from(context).inflate(R.layout.dir_choose_dialog, null);
        this.pathView = (TextView) content.findViewById(R.id.current_path);
        this.listView = (ListView) content.findViewById(R.id.folder_list);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClick(position);
            }
        });
        setContentView(content);
        browse(this.startPath);
    }

    private static String trimSlash(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    // Directory mode picks the folder shown; a subclass returns false to pick entries instead.
    protected boolean isDirectoryMode() {
        return true;
    }

    private boolean canGoUp() {
        return !"/".equals(this.currentPath) && !(this.rootMode == -2 && this.currentPath.equals(this.startPath));
    }

    private void onEntryClick(int position) {
        if (canGoUp() && position == 0) {
            String parent = new File(this.currentPath).getParent();
            browse(parent == null ? "/" : parent);
            return;
        }
        FsEntry entry = this.entries.get(canGoUp() ? position - 1 : position);
        if (entry.isDirectory() && (isDirectoryMode() || (this.selectionMode & SELECT_FOLDERS) == 0 || !this.multiSelect)) {
            browse(entry.getPath());
        } else if (!isDirectoryMode() || (this.selectionMode & SELECT_FILES) != 0) {
            if (!this.selected.remove(entry)) {
                this.selected.add(entry);
            }
            this.adapter.notifyDataSetChanged();
        }
    }

    private void browse(String path) {
        this.currentPath = trimSlash(path);
        this.entries.clear();
        File[] files = new File(this.currentPath).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // a local entry: a plain BaseFileEntry is never a folder
            FsEntry entry = new LocalFileItem(files[i]);
            boolean shown = entry.isDirectory() || !isDirectoryMode() || (this.selectionMode & SELECT_FILES) != 0;
            if (shown && this.filter.accept(entry)) {
                this.entries.add(entry);
            }
        }
        Collections.sort(this.entries, new Comparator<FsEntry>() {
            @Override
            public int compare(FsEntry a, FsEntry b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        this.pathView.setText(this.currentPath);
        this.adapter.notifyDataSetChanged();
    }

    public String getCurrentPath() {
        return this.currentPath;
    }

    public FsEntry getCurrentFolder() {
        BaseFileEntry folder = new BaseFileEntry(this.currentPath, FileType.FOLDER);
        folder.setName(new File(this.currentPath).getName());
        return folder;
    }

    public List<FsEntry> getSelectedFiles() {
        return new ArrayList<FsEntry>(this.selected);
    }

    public void setSelectionMode(int mode) {
        this.selectionMode = mode;
        setMiddleButtonShown((mode & CREATE_FOLDER) != 0);
        browse(this.currentPath);
    }

    private void setFlag(int flag, boolean on) {
        setSelectionMode(on ? this.selectionMode | flag : this.selectionMode & ~flag);
    }

    public void setSelectFiles(boolean select) {
        setFlag(SELECT_FILES, select);
    }

    public void setSelectFolders(boolean select) {
        setFlag(SELECT_FOLDERS, select);
    }

    public void setCanCreateFolder(boolean create) {
        setFlag(CREATE_FOLDER, create);
    }

    public void setRootMode(int rootMode) {
        this.rootMode = rootMode;
        this.adapter.notifyDataSetChanged();
    }

    public void setMode(int mode) {
        setRootMode(mode);
    }

    private void setMiddleButtonShown(boolean shown) {
        if (shown) {
            setMiddleButton(getString(R.string.new_folder), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    askFolderName();
                }
            });
        } else {
            findViewById(R.id.buttonNeutral).setVisibility(View.GONE);
        }
    }

    private void askFolderName() {
        final EditText input = new EditText(getContext());
        input.setSingleLine(true);
        new BaseDialog.Builder(getContext()).setTitle(R.string.new_folder).setContentView(input).applyDefaultStyle()
                .setConfirmButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        File folder = new File(currentPath, name);
                        if (name.length() > 0 && (folder.isDirectory() || folder.mkdirs())) {
                            browse(folder.getAbsolutePath());
                        }
                        dialog.dismiss();
                    }
                }).setCancelButton(R.string.dialog_cancel, null).show();
    }

    public void setDialogTitle(CharSequence title) {
        setTitle(title);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setConfirmButton(text, listener);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setCancelButton(text, listener);
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    public void showDialog() {
        show();
    }

    // reload: list the folder again first, to show changes made since.
    public void showDialog(boolean reload) {
        if (reload) {
            browse(this.currentPath);
        }
        show();
    }

    public void dismissDialog() {
        dismiss();
    }

    public void closeDialog() {
        dismiss();
    }

    private class EntryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return entries.size() + (canGoUp() ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : InflaterProvider.from(getContext()).inflate(R.layout.dir_choose_item, parent, false);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            TextView name = (TextView) view.findViewById(R.id.name);
            CheckBox check = (CheckBox) view.findViewById(R.id.checkbox);
            if (canGoUp() && position == 0) {
                icon.setImageResource(R.drawable.disk_usage_folder);
                name.setText("..");
                check.setVisibility(View.GONE);
                return view;
            }
            FsEntry entry = entries.get(canGoUp() ? position - 1 : position);
            icon.setImageResource(entry.isDirectory() ? R.drawable.disk_usage_folder : R.drawable.disk_usage_file);
            name.setText(entry.getName());
            check.setVisibility(isDirectoryMode() || (entry.isDirectory() && ((selectionMode & SELECT_FOLDERS) == 0 || !multiSelect)) ? View.GONE : View.VISIBLE);
            check.setChecked(selected.contains(entry));
            return view;
        }
    }
}
