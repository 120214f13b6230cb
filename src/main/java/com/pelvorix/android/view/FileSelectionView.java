/*
 * Shows a set of chosen file entries in rows of four cells built by a FileListAdapter, with
 * confirm and cancel buttons, and hands selections to an OperationBarManager through
 * addSingleOperation. The adapter is given this view's selectedFiles list, so removing entries
 * here changes what it shows, and its onDataChanged callback rebuilds the rows. With eight or more
 * files the adapter is put in placeholder mode, and a tap on any cell passes the whole list. With
 * fewer, a tap passes only that entry and, when closeOnSelect is false, also takes it out of the
 * selection. Every action needs context to be a FileExplorerActivity whose isOperationReady is
 * true, and otherwise shows a wait message.
 */
package com.pelvorix.android.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import com.pelvorix.fs.FsEntry;

import app.filetask.DensityUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FileSelectionView extends InflatedView {

    private LinearLayout currentRow;
    private boolean useGrid;
    private LinearLayout rowContainer;
    private OperationBarManager listener;
    private List<FsEntry> selectedFiles = new LinkedList<>();
    private TextView cancelButton;
    private TextView confirmButton;
    private boolean closeOnSelect;

    private FileListAdapter adapter;

    public FileSelectionView(OperationBarManager listener, List<FsEntry> files, boolean closeOnSelect) {
        super(listener.getActivity());
        // Eight files give useGrid true and seven give false; the value is fixed at construction.
        useGrid = files.size() >= 8;
        // The entries are copied into this view's own LinkedList, so removals here leave the
        // caller's list untouched.
        selectedFiles.addAll(files);

        this.listener = listener;
        this.closeOnSelect = closeOnSelect;
        initViews();
    }

    private void notifySelected(List<FsEntry> files) {
        listener.addSingleOperation(files, closeOnSelect);
    }

    private void initViews() {
        rowContainer = (LinearLayout) findView(R.id.row_container);
        setupAdapter();
        bindButtons();
    }

    private void bindButtons() {
        confirmButton = (TextView) findView(R.id.confirm_btn);
        cancelButton = (TextView) findView(R.id.cancel_btn);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The cast needs context to be a FileExplorerActivity, because only
                    // IndexOutOfBoundsException is caught below.
                    FileExplorerActivity activity = (FileExplorerActivity) context;

                    if (!activity.isOperationReady()) {
                        activity.showMessage(R.string.operation_wait);
                    } else {
                        // The selection is handed to the manager before the activity learns it was
                        // confirmed.
                        confirmSelection();
                        activity.onSelectionConfirmed();
                    }
                } catch (IndexOutOfBoundsException e) {
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Clearing first means the manager receives this view already empty, and its
                    // equals and hashCode then reflect an empty list.
                    selectedFiles.clear();
                    listener.dismissOperation(FileSelectionView.this);
                } catch (IndexOutOfBoundsException e) {
                }
            }
        });
    }

    private void setupAdapter() {
        if (adapter == null) {
            adapter = new FileListAdapter(context, selectedFiles);
            adapter.setListener(new FileListAdapter.OnItemActionListener() {
                @Override
                public void onDataChanged() {
                    refreshRows();
                }

                @Override
                public void onItemClick(int position) {
                    FileExplorerActivity activity = (FileExplorerActivity) context;

                    if (!activity.isOperationReady()) {
                        activity.showMessage(R.string.operation_wait);
                    } else {
                        if (useGrid) {
                            if (!closeOnSelect) {
                                // When closeOnSelect is false, the view is dismissed before the
                                // whole selection is handed on.
                                listener.dismissOperation(FileSelectionView.this);
                            }
                            notifySelected(selectedFiles);
                        } else {
                            try {
                                // The position indexes selectedFiles directly, and a position out
                                // of range is swallowed by the catch below.
                                FsEntry entry = selectedFiles.get(position);

                                if (!closeOnSelect) {
                                    selectedFiles.remove(entry);
                                    // The entry is also dropped from the activity's pendingFiles,
                                    // and removing the last one dismisses the view in place of
                                    // refreshing the adapter.
                                    activity.pendingFiles.remove(entry);

                                    if (selectedFiles.size() == 0) {
                                        listener.dismissOperation(FileSelectionView.this);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                // Only the tapped entry is passed on, as a one-element list.
                                List<FsEntry> files = new ArrayList<>(1);
                                files.add(entry);
                                notifySelected(files);
                            } catch (IndexOutOfBoundsException e) {
                            }
                        }
                    }
                }
            });
        }

        // Placeholder mode is set again on every call.
        adapter.setPlaceholder(useGrid);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.oper_file_selection_content_view;
    }

    public void setListener(OperationBarManager listener) {
        this.listener = listener;
    }

    public boolean isCloseOnSelect() {
        return closeOnSelect;
    }

    public void confirmSelection() {
        notifySelected(selectedFiles);
        if (!closeOnSelect) {
            listener.dismissOperation(FileSelectionView.this);
        }
    }

    public List<FsEntry> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * Starts a new row at each multiple of four: six entries give a row with indexes 0 to 3 and a
     * row with 4 and 5. Each cell has width 0 and weight 1, so the cells split their row's width
     * equally.
     */
    protected void refreshRows() {
        rowContainer.removeAllViews();

        // 选中文件行间隔
        int margin = DensityUtil.dipToPx(getContext(), 15.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;

        for (int i = 0; i < adapter.getCount(); i++) {
            if (i % 4 == 0) {
                currentRow = new LinearLayout(context);
                currentRow.setPadding(0, margin, 0, 0);
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                rowContainer.addView(currentRow);
            }
            currentRow.addView(adapter.getView(i, null, null), params);
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean equal = false;

        if (o instanceof FileSelectionView) {
            FileSelectionView view = (FileSelectionView) o;
            // Two views are equal when their lists have the same size and one contains every entry
            // of the other, whatever the order.
            equal = view.selectedFiles.size() == selectedFiles.size() &&
                    view.selectedFiles.containsAll(selectedFiles);
        }

        return equal;
    }

    @Override
    public int hashCode() {
        int hashcode = 0;
        // A sum of the entry hashes does not depend on order, in keeping with equals.
        for (Object file : selectedFiles) {
            hashcode += file == null ? 0 : file.hashCode();
        }
        return hashcode;
    }
}
