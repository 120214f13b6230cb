/*
 * Shows a delete-confirmation dialog listing leftover folders, grouped by source, and works out
 * each folder's size in the background before the user deletes the checked ones. Entries from
 * every group form one flat position sequence, and loadResult walks it one entry at a time: each
 * scan, on finishing, starts the scan of the next position, so only one chained scan runs at once.
 * Each entry's scanner is stored as its attachment and shared by the chain, the list rows and the
 * per-row detail dialog. The set of selected paths, filled from entries not marked keep, is what
 * the delete button hands to the file deletion call.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.utils.FileOperationUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastHelper;
import com.pelvorix.android.util.StringUtils;
import com.pelvorix.fs.FsEntry;
import com.pelvorix.fs.FileObjectFactory;
import com.pelvorix.fs.impl.local.LocalFileItem;
import com.pelvorix.fs.util.SizeFormatter;

import app.filetask.BrowserHost;
import app.filetask.DensityUtil;
import app.filetask.FileThumbnailLoader;
import app.filetask.OperationListener;
import app.filetask.RecursiveSizeScanner;
import app.filetask.Task;
import app.filetask.TaskListener;
import app.filetask.ThumbnailLoader;
import app.filetask.ThumbnailLoader.Entry;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 残留文件对话框
 */
public class RemnantDialog {
    /**
     * Host activity; it is finished whenever the dialog is dismissed other than by the delete
     * button.
     */
    Activity activity;
    /**
     * Paths of the entries checked for deletion; the row check icon adds or removes a path, and a
     * HashSet keeps each path at most once.
     */
    Set<String> selectedPaths = new HashSet<String>();
    RemnantAdapter adapter;


    /**
     * Unit labels read from resources in the constructor and appended to the counts in each row
     * summary.
     */
    String countUnit = "";
    String sizeUnit = "";

    /**
     * Mirrors the select-all checkbox; it does not change selectedPaths, but it trims the row
     * totals and is passed to deleteFiles.
     */
    boolean selectAll = false;

    public BaseDialog dialog;

    /**
     * Inflated content view, kept so updateHeader can find the header text inside it.
     */
    View rootView = null;

    /**
     * One expandable group: a display name, a folder path and the entries listed beneath it.
     */
    static class RemnantGroup {
        String name;
        String path;
        ArrayList<Entry> items;

        RemnantGroup(String name, String path, ArrayList<Entry> items) {
            this.name = name;
            this.path = path;
            this.items = items;
        }


        /**
         * Falls back to the path when no name was given.
         */
        String getDisplayName() {
            if (name != null) {
                return name;
            }
            return path;
        }

        /**
         * Sums only entries that already have a scanner, so the group total grows as the chain
         * reaches each entry; entries not yet scanned add nothing.
         */
        String getTotalSize() {
            long size = 0;

            for (Entry item : items) {
                // The attachment is the scanner set by loadResult, or null before that entry is
                // reached.
                RecursiveSizeScanner scanner1 = (RecursiveSizeScanner) item.getAttachment();
                if (scanner1 != null) {
                    size += scanner1.getTotals().size;
                }
            }

            return SizeFormatter.formatSize(size);
        }
    }

    /**
     * Groups in display order; their item counts, added in sequence, define the flat positions
     * used by loadResult and getItem.
     */
    ArrayList<RemnantGroup> groups = new ArrayList<RemnantGroup>();

    /**
     * Flat position at which the chain found a scan still running; that scan moves the chain on.
     */
    volatile int waitingPosition = -1;


    private StatisticsManager statistics = null;

    /**
     * Builds the list from the first group, marks its non-keep entries selected, creates the
     * dialog with delete and cancel buttons, and starts the size scans once the dialog is shown.
     */
    public RemnantDialog(final BrowserHost host, String name, String path, ArrayList<Entry> items,
                         final DialogInterface.OnDismissListener dismissListener) {
        activity = host.getActivity();

        groups.add(new RemnantGroup(name, path, items));

        // Must run before the view is created so the first render shows the right check icons.
        collectPaths(items);

        countUnit = activity.getString(R.string.operation_count_resolved);
        sizeUnit = activity.getString(R.string.operation_size_resolved);

        StringUtils.init(activity);

        FexApplication application = FexApplication.getInstance();
        View view = createView(application, (name != null) ? name : path);

        // The delete button leaves the dialog open with a toast when nothing is selected;
        // otherwise it closes the dialog and deletes the selected paths.
        dialog = new BaseDialog.Builder(activity).setTitle(R.string.operation_delete_file).setContentView(view)
                .setConfirmButton(activity.getString(R.string.action_delete), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialogInterface, int which) {
                        statistics = StatisticsManager.getInstance();

                        try {
                            statistics.trackEvent("act3", "app_remnant_folders");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        if (getSelectedCount() == 0) {
                            String nothing = activity.getString(R.string.operation_title_nothing);
                            String toast = MessageFormat.format(activity
                                    .getString(R.string.operation_no_items_selected), nothing);

                            ToastHelper.showToast(activity, toast, Toast.LENGTH_SHORT);
                        } else {
                            final Dialog dialog = (Dialog) dialogInterface;

                            // Clearing the listener before dismissing keeps the listener set below
                            // from running, so a delete does not finish the activity; the caller's
                            // listener is then called directly instead.
                            dialog.setOnDismissListener(null);
                            dialog.dismiss();

                            if (dismissListener != null) {
                                dismissListener.onDismiss(dialog);
                            }

                            OperationListener listener = new OperationListener() {
                                @Override
                                public void onStatusChanged(Task task, int start, int stop) {
                                }
                            };

                            // The select-all flag is forwarded so the deletion call receives the
                            // same choice the user saw.
                            FileOperationUtils.deleteFiles(host, getSelectedFiles(), true, false, listener, true, selectAll, false);
                        }
                    }
                }).setCancelButton(activity.getResources().getString(R.string.action_cancel), null).create();

        // Cancel or any other dismissal reaches here: the caller is told first, then the activity
        // is finished.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialogInterface);
                }

                activity.finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        // The scan chain only starts when the dialog is actually shown.
        if (activity != null && !activity.isFinishing()) {
            dialog.show();

            fitDialogWidth();

            // Position 0 starts the chain; each finished scan moves it to the next flat position.
            loadResult(0, true);
        }
    }

    /**
     * Returns the scanner for a flat position, creating and starting one if the entry has none;
     * with analyze true the call is part of the chain and must arrange for the next position to be
     * scanned.
     */
    private RecursiveSizeScanner loadResult(final int position, final boolean analyze) {
        // Past the last entry the chain stops and null is returned.
        if (position >= getTotalCount()) return null;

        ArrayList<FsEntry> files = new ArrayList<FsEntry>();

        // Flat position maps to a group entry; a null entry is skipped by moving the chain on.
        final Entry entry = getItem(position);
        if (entry == null) {
            if (analyze) {
                analyzeNext(position);
            }

            return null;
        }

        RecursiveSizeScanner result;
        // Locking the entry means the chain and a row click cannot both create a scanner for it,
        // and orders the waiting mark below against the finish listener's read.
        synchronized (entry) {
            result = (RecursiveSizeScanner) entry.getAttachment();
            if (result != null) {
                // An existing scanner is returned as is. A finished one moves the chain on
                // from here; a running one moves it on when it finishes.
                if (result.getStatus() == 4) {
                    if (analyze) {
                        analyzeNext(position);
                    }
                } else if (analyze) {
                    // A scanner started by a row click was created without chaining; recording its
                    // position makes its finish listener continue the chain.
                    waitingPosition = position;
                }

                return result;
            }

            // Each scanner covers one entry's folder only.
            files.add(new LocalFileItem(new File(entry.path)));
            result = new RecursiveSizeScanner(files, FileObjectFactory.getInstance(), true);
            entry.setAttachment(result);
        }

        // Progress updates arrive often; lastUpdate limits list refreshes, e.g. updates at 0, 500
        // and 900 ms after the last refresh redraw only at 900.
        result.addListener(new TaskListener() {
            long lastUpdate = 0;

            // refresh the list at most every 800 ms
            @Override
            public void onTaskUpdate(Task task, TaskListener.TaskInfo taskInfo) {
                long t = System.currentTimeMillis();
                if (t - lastUpdate > 800) {
                    lastUpdate = t;
                    StringUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        // On status 4 the chain moves on if this scanner was started by the chain, or if the chain
        // later found it running and set waitingPosition to its position; the list is then redrawn
        // with the final totals.
        result.addStatusListener(new OperationListener() {
            @Override
            public void onStatusChanged(Task task, int rev, int status) {
                if (status == 4) {
                    boolean advance;
                    synchronized (entry) {
                        advance = analyze || waitingPosition == position;
                    }
                    if (advance) {
                        analyzeNext(position);
                    }

                    StringUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        // The type flag makes the scanner gather the per-type counts and sizes that the select-all
        // summary subtracts.
        result.setState(RecursiveSizeScanner.FLAG_TYPES);
        result.restart();
        return result;
    }

    /**
     * Walks the groups, subtracting each size until the position falls inside one; with group
     * sizes 3 and 2, position 4 becomes index 1 of the second group, and position 5 leaves no
     * group and returns null.
     */
    private Entry getItem(int position) {
        RemnantGroup currentGroup = null;
        for (RemnantGroup group : groups) {
            if (position >= group.items.size()) {
                position -= group.items.size();
            } else {
                currentGroup = group;
                break;
            }
        }

        if (currentGroup == null) return null;

        return currentGroup.items.get(position);
    }

    /**
     * Text after the last slash, e.g. "/a/b/c" gives "c"; a path without a slash is returned
     * whole.
     */
    private String baseName(String path) {
        String name = path;
        int ind = name.lastIndexOf("/");
        if (ind != -1) {
            name = name.substring(ind + 1);
        }

        return name;
    }

    /**
     * Entries marked keep start unchecked; every other entry starts selected.
     */
    private void collectPaths(ArrayList<Entry> datas) {
        for (Entry entry : datas) {
            if (!entry.keep) {
                selectedPaths.add(entry.path);
            }
        }
    }

    /**
     * Stops at the last flat position, which ends the chain.
     */
    private void analyzeNext(int position) {
        if (position + 1 < getTotalCount()) {
            loadResult(position + 1, true);
        }
    }

    /**
     * Sum of item counts over all groups, the upper bound of flat positions.
     */
    private int getTotalCount() {
        int count = 0;
        for (RemnantGroup group : groups) {
            count += group.items.size();
        }

        return count;
    }

    /**
     * Sets the header to a notice followed by a red warning, rendered from HTML.
     */
    private void updateHeader() {
        TextView header = (TextView) rootView.findViewById(R.id.es_alert_dialog_header_text);

        header.setText(Html.fromHtml(activity.getString(R.string.junk_attention_title_include_unable_detected)
                + "<font size='8px' color='red'>" + "(" + activity.getString(R.string.junk_attention_title_delete_failed_warning) + ")" + "</font>"));
    }

    int getSelectedCount() {
        return selectedPaths.size();
    }

    /**
     * rootView is assigned before updateHeader, which searches inside it.
     */
    protected View createView(Context context, String title) {
        LayoutInflater factory = InflaterProvider.from(context);
        View view = factory.inflate(R.layout.large_file_adaptive_dialog_layout, null);
        rootView = view;


        ExpandableListView expandableListView = (ExpandableListView) view.findViewById(R.id.packages);

        adapter = new RemnantAdapter();
        expandableListView.setAdapter(adapter);
        expandableListView.setDividerHeight(0);
        expandableListView.setGroupIndicator(null);

        updateHeader();

        // The checkbox only flips the flag and redraws rows; selected paths stay as they were.
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_select_all);
        checkBox.setChecked(selectAll);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                selectAll = isChecked;
                adapter.notifyDataSetChanged();
            }
        });

        return view;
    }

    /**
     * Groups and children come straight from groups; getChild, getGroup and ids return
     * placeholders, so rows are always built from positions.
     */
    class RemnantAdapter extends BaseExpandableListAdapter {
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // New rows get a holder and two click handlers, attached once; reused rows keep them
            // and only their holder positions change.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.file_sharing_lan_device_child, null);

                holder = new ViewHolder();

                holder.title = (TextView) convertView.findViewById(R.id.child_title);
                holder.summary = (TextView) convertView.findViewById(R.id.summary);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.divider = convertView.findViewById(R.id.hr);


                convertView.setTag(holder);


                ImageView icon = (ImageView) convertView.findViewById(R.id.arrow_button);
                icon.setImageDrawable(ThemeManager.getInstance().getArrowDrawable());

                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(activity, 46));
                convertView.setLayoutParams(params);

                // Toggles the row's path in selectedPaths, reading the row's current positions
                // from the holder tagged on the icon.
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Positions are checked against the current groups because the view may
                        // have been rebound since it was drawn.
                        ViewHolder holder = (ViewHolder) v.getTag();

                        if (holder == null) return;

                        if (holder.groupPosition < 0 || holder.groupPosition >= groups.size()) return;
                        RemnantGroup group = groups.get(holder.groupPosition);

                        if (holder.childPosition < 0 || holder.childPosition >= group.items.size()) return;
                        String path = group.items.get(holder.childPosition).path;

                        if (!selectedPaths.contains(path)) {
                            selectedPaths.add(path);
                        } else {
                            selectedPaths.remove(path);
                        }

                        adapter.notifyDataSetChanged();
                    }
                });

                // Opens a detail dialog for the row's folder after a 100 ms delay, reusing the
                // entry's scanner or starting one.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ViewHolder holder = (ViewHolder) v.getTag();

                                if (holder == null) return;

                                if (holder.groupPosition < 0 || holder.groupPosition >= groups.size()) return;
                                RemnantGroup group = groups.get(holder.groupPosition);

                                if (holder.childPosition < 0 || holder.childPosition >= group.items.size()) return;
                                Entry entry = group.items.get(holder.childPosition);
                                if (entry == null) return;

                                LocalFileItem fileItem = new LocalFileItem(new File(entry.path));
                                final FileActionDialog dialog = new FileActionDialog(activity, fileItem, true);

                                RecursiveSizeScanner scanner;
                                synchronized (entry) {
                                    scanner = (RecursiveSizeScanner) entry.getAttachment();
                                    if (scanner == null) {
                                        // Rebuilds the flat position from group and child index,
                                        // e.g. child 1 of group 1 after a 3-item group is 4.
                                        int position = holder.childPosition;
                                        for (int i = 0; i < holder.groupPosition; i++) {
                                            position += groups.get(i).items.size();
                                        }
                                        // Started outside the chain (analyze false); if the chain
                                        // reaches it while running, waitingPosition makes its
                                        // finish continue the chain.
                                        scanner = loadResult(position, false);
                                    }

                                    dialog.setSizeScanner(scanner);
                                }

                                dialog.show();
                            }
                        }, 100);

                    }
                });

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The row shows a size and counts once a scanner exists, otherwise a calculating
            // message.
            RemnantGroup currentGroup = groups.get(groupPosition);
            Entry entry = currentGroup.items.get(childPosition);
            String title = baseName(entry.path);

            String summary;
            RecursiveSizeScanner scanner = (RecursiveSizeScanner) entry.getAttachment();
            if (scanner != null) {
                RecursiveSizeScanner.ScanNode totals = scanner.getTotals();
                int fileCount = totals.fileCount;
                int directoryCount = totals.dirCount;
                long totalSize = totals.size;


                // With select-all on, archive, video and audio files are left out of the shown
                // count and size, e.g. 10 files of which 3 are video show as 7.
                if (selectAll) {
                    fileCount -= (totals.archiveCount + totals.videoCount + totals.audioCount);
                    totalSize -= (totals.archiveSize + totals.videoSize + totals.audioSize);
                }
                summary = fileCount + " " + countUnit + ", " + directoryCount + " " + sizeUnit;
                title = title + " (" + SizeFormatter.formatSize(totalSize) + ")";
            } else {
                summary = activity.getString(R.string.operation_calculating);
            }

            holder.title.setText(title);
            holder.summary.setText(summary);
            // The check icon reflects membership in selectedPaths for this entry's path.
            boolean selected = selectedPaths.contains(entry.path);
            holder.icon.setImageResource(selected ? R.drawable.icon_login_check : R.drawable.icon_login_uncheck);

            // Stored positions let the click handlers find the entry that this reused view now
            // shows.
            holder.groupPosition = groupPosition;
            holder.childPosition = childPosition;
            // The icon's own tag lets its click handler reach the holder.
            holder.icon.setTag(holder);

            // Only the last child of a group shows the divider.
            convertView.findViewById(R.id.hr).setVisibility(isLastChild ? View.VISIBLE : View.GONE);


            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).items.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View rootView = convertView;
            if (rootView == null) {
                rootView = LayoutInflater.from(activity).inflate(R.layout.file_sharing_lan_device_group, null);

                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(activity, 54));
                rootView.setLayoutParams(params);
            }

            RemnantGroup currentGroup = groups.get(groupPosition);

            TextView title = (TextView) rootView.findViewById(R.id.title);
            ImageView icon = (ImageView) rootView.findViewById(R.id.arrow_button);

            // The group total reflects whichever entries have been scanned so far.
            title.setText(currentGroup.getDisplayName() + " (" + currentGroup.getTotalSize() + ")");
            boolean largeIcon = false;
            // A thumbnail icon is used when one is known and its file exists; otherwise the plain
            // folder icon is shown.
            String iconPath = ThumbnailLoader.getInstance().getIconPath(currentGroup.path);

            if (iconPath != null) {
                File iconFile = new File(iconPath);
                if (iconFile.exists()) {
                    FsEntry entry = new LocalFileItem(iconFile);
                    FileThumbnailLoader.loadIcon(entry.getPath(), icon, entry);
                    largeIcon = true;
                }
            }
            if (!largeIcon) {
                icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_mini_folder));
            }

            ImageView arrowIcon = (ImageView) rootView.findViewById(R.id.expand_indicator);
            if (isExpanded) {
                arrowIcon.setImageResource(R.drawable.list_icon_direction_down);
            } else {
                arrowIcon.setImageResource(R.drawable.list_icon_direction_right);
            }

            // An expanded group hides its divider because its children follow directly.
            rootView.findViewById(R.id.hr).setVisibility(isExpanded ? View.GONE : View.VISIBLE);

            return rootView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Appends a group, marks its non-keep entries selected and restarts the chain at position 0;
     * entries already finished are passed over, and one still running is marked as waiting.
     */
    public void addGroup(String name, String path, ArrayList<Entry> datas) {
        groups.add(new RemnantGroup(name, path, datas));

        collectPaths(datas);
        adapter.notifyDataSetChanged();

        loadResult(0, true);
    }

    /**
     * Holds a child row's views and the group and child position it currently shows.
     */
    static class ViewHolder {
        TextView title;
        TextView summary;
        ImageView icon;
        View divider;

        int groupPosition;
        int childPosition;
    }

    /**
     * Builds one local file item per selected path; HashSet iteration gives no fixed order.
     */
    List<FsEntry> getSelectedFiles() {
        List<FsEntry> files = new ArrayList<FsEntry>();

        for (String path : selectedPaths) {
            files.add(new LocalFileItem(new File(path)));
        }

        return files;
    }

    /**
     * Uses the shorter screen side as the dialog width, e.g. 1080 on a 1080x2340 screen in either
     * orientation, with the height wrapping the content.
     */
    public void fitDialogWidth() {
        final int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        final int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        Window window = dialog.getWindow();
        int width = Math.min(screenWidth, screenHeight);
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

}
