/*
 * Lists mount points with a read-only or read-write choice for each, and remounts the ones the
 * user switched. The constructor turns the flat name, path and mode array from
 * RootHelper.getMounts() into MountEntry objects. MountAdapter shows one radio group per entry and
 * writes the picked mode straight back into that entry. On OK the adapter reports the changed
 * entries; if there are any, the full current list is saved to settings and only the changed
 * triples go to RootHelper.remount(). requestRoot() separately enables root in settings, tries to
 * acquire it, and turns the setting off again on failure.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.FileUtils;
import com.pelvorix.fs.impl.local.RootHelper;

import app.filetask.FileSystemRegistry;

public class MountModeDialog extends BaseDialog {
    private ListView listView;
    private MountAdapter adapter;

    /**
     * Keeps the mode read at construction, so switching a mode and switching it back counts as
     * unchanged.
     */
    private class MountEntry {
        String name = "";
        String path = "";
        String mode = "";
        private String originalMode = "";

        MountEntry(String name, String path, String mode) {
            this.name = name;
            this.path = path;
            this.mode = mode;
            this.originalMode = mode;
        }

        boolean isModified() {
            return !this.originalMode.equals(this.mode);
        }
    }

    private class MountAdapter extends BaseAdapter {
        private MountEntry[] entries;
        private Context context;

        public MountAdapter(Context context, MountEntry[] mountEntryArr) {
            this.context = context;
            this.entries = mountEntryArr;
        }

        public int getCount() {
            if (this.entries == null) {
                return 0;
            }
            return this.entries.length;
        }

        /**
         * Items have no objects or ids; the list relies only on position.
         */
        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return 0L;
        }

        /**
         * Produces all entries as consecutive triples in name, path, mode order, the same layout
         * getMounts() returns, so join() can store the result as the mount config.
         */
        public String[] flatten() {
            String[] strArr = new String[this.entries.length * 3];
            for (int i = 0; i < this.entries.length; i++) {
                strArr[i * 3] = this.entries[i].name;
                strArr[(i * 3) + 1] = this.entries[i].path;
                strArr[(i * 3) + 2] = this.entries[i].mode;
            }
            return strArr;
        }

        // name/path/mode triples of the entries whose mode was switched
        public String[] getChangedEntries() {
            // Counts first so the result array has the exact size. With three entries of which
            // only the second changed, changedCount is 1 and the result holds that entry's three
            // strings at indices 0 to 2.
            int changedCount = 0;
            for (int index = 0; index < this.entries.length; index++) {
                if (this.entries[index].isModified()) {
                    changedCount++;
                }
            }
            String[] changes = new String[changedCount * 3];
            int found = 0;
            // Stops as soon as all counted entries have been copied.
            for (int index = 0; found < changedCount && index < this.entries.length; index++) {
                if (this.entries[index].isModified()) {
                    changes[found * 3] = this.entries[index].name;
                    changes[(found * 3) + 1] = this.entries[index].path;
                    changes[(found * 3) + 2] = this.entries[index].mode;
                    found++;
                }
            }
            return changes;
        }

        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = InflaterProvider.from(this.context).inflate((int) R.layout.mount_listitem, (ViewGroup) null);
            }
            ((TextView) view.findViewById(R.id.mount_name)).setText(this.entries[i].name);
            RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
            // The position is kept in the tag because recycled rows reuse the view; the listener
            // reads the tag instead of capturing i.
            radioGroup.setTag(Integer.valueOf(i));
            // The tag is updated before check(), so a listener left from an earlier binding that
            // fires here writes this row's own mode into this row's entry and changes nothing.
            if (this.entries[i].mode.equals("ro")) {
                radioGroup.check(R.id.radioReadOnly);
            } else {
                radioGroup.check(R.id.radioReadWrite);
            }
            // Replaces any listener the recycled row still carries.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    int intValue = ((Integer) group.getTag()).intValue();
                    if (checkedId == R.id.radioReadOnly) {
                        MountAdapter.this.entries[intValue].mode = "ro";
                    } else {
                        MountAdapter.this.entries[intValue].mode = "rw";
                    }
                }
            });
            return view;
        }
    }

    public MountModeDialog(Context context) {
        super(context);
        View inflate = InflaterProvider.from(context).inflate((int) R.layout.mount_panel, (ViewGroup) null);
        setContentView(inflate);
        setTitle(R.string.mount_mode_dialog_title);
        this.listView = (ListView) inflate.findViewById(R.id.list);
        this.listView.setSelector(R.drawable.list_item_bg);
        // Mounts arrive as name, path, mode triples, giving length / 3 entries. A null result
        // gives none, and a trailing incomplete triple is dropped, so 7 strings give 2 entries.
        String[] mounts = RootHelper.getMounts();
        int length = mounts != null ? mounts.length : 0;
        MountEntry[] mountEntryArr = new MountEntry[length / 3];
        if (mounts != null) {
            for (int i = 0; i < mountEntryArr.length; i++) {
                // Any mode other than "ro", in any letter case, is treated as "rw".
                if (mounts[(i * 3) + 2].toLowerCase().equals("ro")) {
                    mountEntryArr[i] = new MountEntry(mounts[i * 3], mounts[(i * 3) + 1], "ro");
                } else {
                    mountEntryArr[i] = new MountEntry(mounts[i * 3], mounts[(i * 3) + 1], "rw");
                }
            }
        }
        this.adapter = new MountAdapter(this.mContext, mountEntryArr);
        this.listView.setDivider(this.mContext.getResources().getDrawable(R.drawable.divider));
        this.listView.setFocusable(true);
        this.listView.setCacheColorHint(0);
        this.listView.setAdapter(this.adapter);
        setConfirmButton(context.getText(R.string.alert_dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String[] changedEntries = MountModeDialog.this.adapter.getChangedEntries();
                // With nothing changed, OK just closes the dialog without saving or remounting.
                if (changedEntries.length > 0) {
                    AppSettings.getInstance().setMountConfig(RootHelper.join(MountModeDialog.this.adapter.flatten()));
                    // A failing remount is only logged. The mount-changed flag is set only when
                    // remount returns normally, and the config saved above is kept either way.
                    try {
                        RootHelper.remount(changedEntries);
                        FileUtils.setMountChanged(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                MountModeDialog.this.dismiss();
            }
        });
        setCancelButton(context.getText(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MountModeDialog.this.dismiss();
            }
        });
    }

    public static boolean requestRoot(Context context) {
        // Root is switched on before the attempt and switched back off if acquisition fails. The
        // registry is reloaded in both cases so the file systems reflect the result.
        AppSettings.getInstance().setRootEnabled(true);
        boolean rooted = RootHelper.acquireRoot(context, true);
        if (rooted) {
            StatisticsManager statistics = StatisticsManager.getInstance();
            if (statistics != null) {
                statistics.reportEvent("Root_Try");
            }
        } else {
            AppSettings.getInstance().setRootEnabled(false);
        }
        FileSystemRegistry.getInstance().reload();
        return rooted;
    }
}
