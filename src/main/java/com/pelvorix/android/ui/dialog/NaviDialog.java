/*
 * Shows a navigation list and records which target the user picked, for the caller to read through
 * getSelectedItem() after the dialog is dismissed. Tapping a child stores that item's target.
 * Tapping the first group opens a folder chooser whose OK stores "open_folder" followed by the
 * chosen path. In both cases the choice is stored before dismiss() runs, so a listener set with
 * setOnDismissListener() can read it; a dismissal without a choice leaves it null.
 */
package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.pelvorix.android.pop.AppConfig;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.StorageConfig;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.adapter.NaviListAdapter;
import com.pelvorix.android.ui.view.NaviListView;
import com.pelvorix.android.widget.DirChooseDialog;
import com.pelvorix.fs.Filter;
import com.pelvorix.fs.FsEntry;

public class NaviDialog {
    Context context;
    private BaseDialog dialog;
    /**
     * Null until a choice is made and never reset afterwards.
     */
    String selectedItem;

    public NaviDialog(Context context) {
        this.context = context;
        init();
    }

    private void init() {
        View inflate = InflaterProvider.from(this.context).inflate((int) R.layout.navi_dialog, (ViewGroup) null);
        final NaviListView naviListView = (NaviListView) inflate.findViewById(R.id.navi_listview);
        // Rebuilds the list when a message with what 1 and arg2 0 arrives on the handler given to
        // the adapter; all other messages are ignored.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;
                if (what == 1 && msg.arg2 == 0) {
                    naviListView.refresh();
                }
            }
        };
        final NaviListAdapter adapter = new NaviListAdapter(this.context, handler);
        naviListView.setAdapter(adapter);
        naviListView.refresh();
        naviListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Only the first group opens the chooser, and the cast below requires the context
                // to be an Activity.
                if (groupPosition == 0) {
                    final boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();
                    // folders only; hidden ones only when hidden files are shown
                    Filter filter = new Filter() {
                        @Override
                        public boolean accept(FsEntry fsEntry) {
                            // With hidden files off, a folder named ".cache" is rejected, and a
                            // regular file is rejected whatever the setting.
                            return (!fsEntry.getName().startsWith(".") || showHidden) && fsEntry.getType().isDirectory();
                        }
                    };
                    // The same mode value is passed both to the constructor and to setMode().
                    int mode = AppConfig.compactMode ? -2 : -1;
                    final DirChooseDialog dirChooseDialog = new DirChooseDialog((Activity) NaviDialog.this.context, StorageConfig.getDefaultPath(), filter, mode);
                    dirChooseDialog.setSelectFiles(false);
                    dirChooseDialog.setCanCreateFolder(true);
                    dirChooseDialog.setCancelButton(NaviDialog.this.context.getString(R.string.dialog_cancel), (DialogInterface.OnClickListener) null);
                    dirChooseDialog.setMode(mode);
                    dirChooseDialog.setTitle(NaviDialog.this.context.getString(R.string.action_open));
                    dirChooseDialog.setConfirmButton(NaviDialog.this.context.getString(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String folderPath = dirChooseDialog.getCurrentFolder().getPath();
                            NaviDialog.this.selectedItem = "open_folder" + folderPath;
                            dialog.dismiss();
                            NaviDialog.this.dismiss();
                        }
                    });
                    dirChooseDialog.show();
                }
                // Returning false leaves the group's normal expand and collapse handling to the
                // list view.
                return false;
            }
        });
        naviListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                NaviListAdapter.NaviItem item = adapter.getNaviItem(groupPosition, childPosition);
                // The target comes from the adapter's NaviItem and is stored before dismissal, so
                // the dismiss listener can read it.
                NaviDialog.this.selectedItem = item.target;
                NaviDialog.this.dismiss();
                return false;
            }
        });
        this.dialog = new BaseDialog.Builder(this.context).setView(inflate).setTitle((int) R.string.favorite_navigation).create();
    }

    public String getSelectedItem() {
        return this.selectedItem;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.dialog.setOnDismissListener(onDismissListener);
    }

    public void show() {
        this.dialog.show();
    }

    public void dismiss() {
        this.dialog.dismiss();
    }
}
