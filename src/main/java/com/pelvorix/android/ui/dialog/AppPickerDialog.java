/*
 * Lets the user pick which installed app is the default for a folder, then saves the choice
 * through ThumbnailLoader. The constructor builds the list view and shows the dialog, then
 * loadApps fills the list. loadApps reads the current and default app on a worker thread, sorts
 * the installed apps, and posts them to AppListAdapter through the handler. The adapter tracks the
 * chosen row, and updateState enables the checkbox for every row except index 0. On OK, a changed
 * choice is saved and the file explorer is refreshed once the save completes.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.fs.FsEntry;

import app.filetask.DensityUtil;
import app.filetask.ThumbnailLoader;
import app.filetask.ThumbnailLoader.CompletionCallback;
import app.filetask.ThumbnailLoader.CurrentAppInfo;
import app.filetask.ThumbnailLoader.DefaultAppInfo;

import java.text.Collator;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AppPickerDialog {
    Context context;
    PackageManager packageManager;
    AppListAdapter adapter;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the dialog;
     * loadApps relies on it to bring results back from its worker thread.
     */
    Handler handler;
    CheckBox showSystemCheckBox;
    FsEntry folder;
    private ThemeManager theme;
    /**
     * Icons keyed by package name, filled lazily in getView so each package's icon is fetched from
     * the PackageManager at most once while it is found.
     */
    private HashMap<String, Drawable> iconCache = new HashMap<>();

    /**
     * The view is created before the dialog is built, and loading starts only after show, so the
     * list is empty until the worker thread posts its result.
     */
    public AppPickerDialog(final Context context, final FsEntry folder) {
        this.packageManager = context.getPackageManager();
        handler = new Handler();
        this.context = context;
        this.folder = folder;

        final View view = createView(context);

        BaseDialog dialog = new BaseDialog.Builder(context).setTitle(R.string.app_picker_dialog_title).setContentView(view).setPositiveButton(context.getResources().getString(R.string.ok_action),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If the checked row is still the one preselected when loading finished,
                        // nothing is saved.
                        if (!adapter.hasSelectionChanged()) {
                            dialog.dismiss();
                            return;
                        }

                        // Null when the placeholder row (no default app) is chosen, and that null
                        // is what gets passed to setDefaultApp.
                        String selectedPackage = adapter.getSelectedPackage();

                        ThumbnailLoader.getInstance().setDefaultApp(context, folder, selectedPackage, true, new CompletionCallback() {

                            @Override
                            public void onComplete() {
                                // refresh and reload go through runOnUiThread, so they run on the
                                // activity's UI thread whichever thread calls onComplete; nothing
                                // is refreshed if no explorer instance exists.
                                final FileExplorerActivity activity = FileExplorerActivity.getInstance();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            activity.refresh(false);
                                            activity.reload();
                                        }
                                    });
                                }
                            }
                        });
                        dialog.dismiss();
                    }
                }).setNegativeButton(context.getResources().getString(R.string.cancel_action), null)
                      .create();
        dialog.show();
        // Until the post in loadApps arrives, apps is null, getCount returns 0 and the list shows
        // its empty view.
        loadApps();
    }

    private void loadApps() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                CurrentAppInfo currentAppInfo = ThumbnailLoader.getInstance().getCurrentApp(folder);
                String currentAppPackage = null;
                if (currentAppInfo != null) {
                    currentAppPackage = currentAppInfo.packageName;
                }

                final DefaultAppInfo defaultAppInfo = ThumbnailLoader.getInstance().getDefaultApp(folder);

                final List<AppEntry> entries = new ArrayList<AppEntry>();

                // These statics must be set before AppEntry.create runs (it reads currentPackage)
                // and before sorting (compareWith reads defaultPackage).
                AppEntry.currentPackage = currentAppPackage;
                AppEntry.defaultPackage = defaultAppInfo == null ? null : defaultAppInfo.packageName;

                // The null entry is the "no default app" row; getView draws it with the
                // no_set_detault_app text and no icon.
                entries.add(null);
                PackageManager pm = context.getPackageManager();
                List<ApplicationInfo> apps = FexApplication.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
                for (ApplicationInfo app : apps) {
                    entries.add(AppEntry.create(pm, app));
                }

                Collections.sort(entries);
                // Stays 0 when no entry matches the current app, so index 0 is preselected in that
                // case.
                int selectedIndex = 0;
                for(int i=0;i<entries.size();i++) {
                    AppEntry entry = entries.get(i);
                    if(entry != null && entry.isCurrent) {
                        selectedIndex = i;
                        break;
                    }
                }
                final int selection = selectedIndex;
                // The adapter and views are only touched inside this posted runnable, never on the
                // worker thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Header row is index 1 when a default app exists, with its usage count
                        // for the summary; -1 for both means no highlighted row.
                        adapter.setApps(entries, defaultAppInfo == null ? -1 : 1,
                                        defaultAppInfo == null ? -1 : defaultAppInfo.usageCount, selection);
                    }
                });
            }
        }).start();
    }

    class AppListAdapter extends BaseAdapter {
        List<AppEntry> apps;
        int selectedIndex = 0;
        int initialIndex = 0;
        /**
         * Row drawn with the highlighted layout; -1 means none.
         */
        int headerIndex = -1;
        int selectedCount = -1;

        protected String getSelectedPackage() {
            AppEntry entry = apps.get(selectedIndex);
            if(entry == null) {
                return null;
            }

            return entry.packageName;
        }

        protected void setSelectedIndex(int position) {
            selectedIndex = position;
            notifyDataSetChanged();
        }

        /**
         * Both selectedIndex and initialIndex start at the preselected row, so hasSelectionChanged
         * is false until the user taps a different row.
         */
        protected void setApps(List<AppEntry> appList, int header, int selected , int preselected) {
            apps = appList;
            headerIndex = header;
            selectedCount = selected;
            selectedIndex = preselected;
            initialIndex = preselected;

            if(AppSettings.getInstance().isAppPickerOptionEnabled()) {
                showSystemCheckBox.setEnabled(preselected != 0);
            }
            updateState(preselected);

            notifyDataSetChanged();
        }

        protected boolean hasSelectionChanged() {
            return initialIndex != selectedIndex;
        }

        @Override
        public int getCount() {
            if (apps == null) {
                return 0;
            }

            return apps.size();
        }

        /**
         * Rows are identified only by position; item clicks use the position to change the
         * selection.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Two view types keep recycled views from crossing layouts, so a highlighted row view
            // is only reused for the header position.
            return position == headerIndex ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder h;
            View v = convertView;
            // The layout is picked only when inflating; a recycled view already matches this
            // position's type through getItemViewType.
            if (v == null) {
                if(position == headerIndex) {
                    v = InflaterProvider.from(context).inflate(R.layout.app_picker_item_highlighted, null);
                } else {
                    v = InflaterProvider.from(context).inflate(R.layout.app_picker_item, null);
                }

                h = new ViewHolder();
                h.icon = (ImageView) v.findViewById(R.id.app_picker_item_icon);
                h.title = (TextView) v.findViewById(R.id.app_picker_item_title);
                h.title.setTextColor(ThemeManager.getInstance().getColor(R.color.dialog_dark_gray_text));

                h.checkIcon = (ImageView) v.findViewById(R.id.app_picker_item_check);
                h.summary = (TextView) v.findViewById(R.id.app_picker_item_summary);

                // Each row gets a fixed height of 50dip, converted to pixels for the current
                // screen density.
                int h0 = DensityUtil.dipToPx(context, 50F);
                v.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, h0));
                v.setTag(h);
            } else {
                h = (ViewHolder) v.getTag();
            }

            // Bind the data efficiently with the holder.
            AppEntry entry = apps.get(position);
            if (entry == null) {
                h.icon.setVisibility(View.GONE);
                h.title.setText(R.string.no_set_detault_app);
            } else {

                Drawable icon = iconCache.get(entry.packageName);
                // A failed lookup leaves the icon null and uncached, so the row shows no image and
                // the lookup is tried again on the next bind.
                if (icon == null) {
                    try {
                        icon = packageManager.getApplicationIcon(entry.packageName);
                        iconCache.put(entry.packageName, icon);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }

                h.icon.setVisibility(View.VISIBLE);
                h.icon.setImageDrawable(icon);
                h.title.setText(entry.label);

                if (position == headerIndex) {
                    // Only the highlighted layout is expected to carry a summary view, hence the
                    // null check.
                    if (h.summary != null) {
                        h.summary.setText(MessageFormat.format(context.getString(R.string.app_picker_current_usage), selectedCount));
                    }
                }
            }

            // The check mark follows selectedIndex for every row, so setSelectedIndex's
            // notifyDataSetChanged redraws the old and new choice.
            h.checkIcon.setImageResource(selectedIndex == position ? R.drawable.checked: R.drawable.unchecked);

            return v;
        }
    }

    private static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView summary;
        ImageView checkIcon;
    }

    protected int getLayoutId() {
        return R.layout.app_picker_dialog;
    }

    /**
     * Builds the list, wires it to the adapter, and keeps the checkbox in sync with taps; adapter
     * and showSystemCheckBox must exist before setApps or updateState run.
     */
    protected View createView(final Context context) {
        adapter = new AppListAdapter();
        View v = InflaterProvider.from(context).inflate(getLayoutId(), null);
        ListView listView = (ListView) v.findViewById(R.id.list);
        theme = ThemeManager.getInstance();
        listView.setDivider(new ColorDrawable(theme.getColor(R.color.dialog_divider)));
        listView.setDividerHeight(context.getResources().getDimensionPixelOffset(R.dimen.dialog_divider_height_1_px));
        listView.setCacheColorHint(0);
        listView.setEmptyView(v.findViewById(R.id.empty_text));
        listView.setAdapter(adapter);
        showSystemCheckBox = (CheckBox) v.findViewById(R.id.app_picker_dialog_check);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's selection and the checkbox state are both driven by the tapped
                // position.
                adapter.setSelectedIndex(position);
                updateState(position);
            }
        });

        // Set common states
        updateState(0);

        showSystemCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the stored preference changes here; updateState reads it back on later
                // selections.
                AppSettings.getInstance().setAppPickerOptionEnabled(showSystemCheckBox.isChecked());
            }
        });

        return v;
    }

    /**
     * Index 0 disables the checkbox and clears it; any other index enables it and checks it when
     * the stored option is on, and the text colour follows the enabled state.
     */
    protected void updateState(int selection) {
        showSystemCheckBox.setEnabled(selection != 0);
        showSystemCheckBox.setChecked(selection != 0 && AppSettings.getInstance().isAppPickerOptionEnabled());
        showSystemCheckBox.setTextColor(context.getResources().getColor(showSystemCheckBox.isEnabled() ?
                R.color.dialog_blue_enabled_text : R.color.dialog_blue_disabled_text));
    }

    /**
     * One installed app as a list row; the static package names are shared by all entries and must
     * be set before create and sort.
     */
    private static final class AppEntry implements Comparable {

        private static Collator collator = Collator.getInstance();

        public String packageName = null;
        boolean isSystem;
        public String label = null;
        public boolean isCurrent = false;
        ApplicationInfo info;
        public static String currentPackage = null;
        public static String defaultPackage = null;

        private AppEntry() {
        }

        public static AppEntry create(PackageManager pm, ApplicationInfo application) {
            if (application == null) {
                return null;
            }

            AppEntry result = new AppEntry();
            result.packageName = application.packageName;
            // The package name is the fallback label if the label lookup below fails.
            result.label = result.packageName;
            result.info = application;
            // FLAG_SYSTEM is a bit in flags, so any nonzero result of the mask marks a system app.
            result.isSystem = (application.flags & ApplicationInfo.FLAG_SYSTEM) > 0;

            try {
                result.label = pm.getApplicationLabel(pm.getApplicationInfo(application.packageName, 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
            }

            // Only an entry whose package equals currentPackage is flagged, and loadApps
            // preselects the first flagged one.
            result.isCurrent = application.packageName.equals(currentPackage);

            return result;
        }

        // Orders the default app first, then user apps before system apps, then by label.
        public int compareWith(AppEntry another) {
            // A null argument sorts before this entry.
            if (another == null) {
                return 1;
            }

            // The default app's package always compares before this entry, putting it at the top.
            if (another.packageName.equals(defaultPackage)) {
                return 1;
            }

            if (packageName.equals(defaultPackage)) {
                return another == null ? 1 : -1;
            }

            // User apps come before system apps; only apps of the same kind reach the label
            // comparison.
            if (isSystem && !another.isSystem)
                return 1;

            if (!isSystem && another.isSystem)
                return -1;

            // Locale-aware comparison through the default Collator, so label order follows the
            // device locale rather than raw character codes.
            return collator.compare(label, another.label);
        }

        @Override
        public int compareTo(Object object) {
            return compareWith((AppEntry) object);
        }

        @Override
        public boolean equals(Object obj) {
            // Equality follows compareWith, so two non-default entries of the same kind with
            // labels the collator treats as equal count as equal.
            if (this == obj)
                return true;

            if (obj instanceof AppEntry) {
                AppEntry another = (AppEntry) obj;
                return compareWith(another) == 0;
            }

            return false;
        }
    }
}
