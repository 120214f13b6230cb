/*
 * Lets the user mark apps from the enabled-package list in a grid and saves the marked set to
 * SilentAppStore on OK. The constructor loads the stored packages into selectedPackages, and
 * loadApps builds items marked from that list, putting marked apps first. Each tap toggles an item
 * and adds or removes its package. OK saves, reports a non-empty choice, closes and notifies the
 * confirm listener, while cancel only closes. There is no limit on how many apps can be marked.
 */
package app.filetask;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dianxinos.lazyswipe.R;
import com.pelvorix.android.ui.dialog.BaseDialog;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SilentAppDialog extends BaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context context;
    private SilentAppStore settings;
    private AppListAdapter appAdapter;
    private GridView appGrid;
    private TextView titleText;
    private TextView okText;
    private TextView cancelText;
    /**
     * Starts as the stored packages. Only enabled packages get grid items, so stored packages
     * outside the enabled list stay here and are saved again on OK.
     */
    private List<String> selectedPackages = new ArrayList<String>();
    private DialogInterface.OnClickListener confirmListener;

    public SilentAppDialog(Context context) {
        super(context);
        setContentView(R.layout.slient_app_dialog);
        settings = SilentAppStore.getInstance();
        selectedPackages.addAll(settings.getPackages());
        this.context = context;
        // selectedPackages and context must be set first, because loadApps reads the list and the
        // adapter needs the context.
        initViews();
    }

    private void initViews() {
        appGrid = (GridView) findViewById(R.id.slient_app_gridview);
        appGrid.setOnItemClickListener(this);
        appAdapter = new AppListAdapter(context, loadApps());
        appGrid.setAdapter(appAdapter);
        titleText = (TextView) findViewById(R.id.slient_app_dialog_title);
        cancelText = (TextView) findViewById(R.id.slient_app_dialog_cancel);
        okText = (TextView) findViewById(R.id.slient_app_dialog_ok);

        findViewById(R.id.slient_app_dialog_cancel_container).setOnClickListener(this);
        findViewById(R.id.slient_app_dialog_ok_container).setOnClickListener(this);

        titleText.setText(R.string.slient_app_dialog_title);
        okText.setText(R.string.edit_app_ok);
        cancelText.setText(R.string.edit_app_cancel);
    }

    private List<AppListAdapter.AppInfo> loadApps() {
        List<String> packages = FeatureFlags.getEnabledPackages(context);
        List<AppListAdapter.AppInfo> selectedItems = new ArrayList<AppListAdapter.AppInfo>();
        List<AppListAdapter.AppInfo> unselectedItems = new ArrayList<AppListAdapter.AppInfo>();
        AppInfoCache manager = AppInfoCache.getInstance();
        for (int i = 0; i < packages.size(); i++) {
            String pkg = packages.get(i);
            AppListAdapter.AppInfo item = new AppListAdapter.AppInfo(pkg, manager.loadLabel(pkg));
            if (selectedPackages.contains(pkg)) {
                item.selected = true;
                selectedItems.add(item);
            } else {
                unselectedItems.add(item);
            }
        }

        // Both groups are ordered by label with the default locale's Collator and then joined with
        // marked apps first; for example, marked B, A and unmarked D, C give A, B, C, D.
        if (selectedItems.size() > 1) {
            Collections.sort(selectedItems, new Comparator<AppListAdapter.AppInfo>() {
                Collator collator = Collator.getInstance(Locale.getDefault());

                @Override
                public int compare(AppListAdapter.AppInfo lhs, AppListAdapter.AppInfo rhs) {
                    return collator.compare(lhs.label, rhs.label);
                }
            });
        }

        Collections.sort(unselectedItems, new Comparator<AppListAdapter.AppInfo>() {
            Collator collator = Collator.getInstance(Locale.getDefault());

            @Override
            public int compare(AppListAdapter.AppInfo lhs, AppListAdapter.AppInfo rhs) {
                return collator.compare(lhs.label, rhs.label);
            }
        });

        selectedItems.addAll(unselectedItems);
        return selectedItems;
    }

    public void setOnConfirmListener(DialogInterface.OnClickListener listener) {
        confirmListener = listener;
    }

    @Override
    public void dismiss() {
        // Icons are reloaded on every close, including cancel.
        super.dismiss();
        appAdapter.reloadIcons();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.slient_app_dialog_cancel_container) {
            dismiss();
        } else if (id == R.id.slient_app_dialog_ok_container) {
            // If savePackages returns false, nothing else happens and the dialog stays open with
            // the selection intact.
            if (settings.savePackages(selectedPackages)) {
                if (!selectedPackages.isEmpty()) {
                    // The analytics event carries the packages joined by FeatureFlags.joinPackages
                    // and is skipped when the selection is empty.
                    SwipeAnalytics.reportEvent(context.getApplicationContext(), "ds_sanbk",
                            FeatureFlags.joinPackages(selectedPackages));
                }
                dismiss();
                if (confirmListener != null) {
                    // The listener gets this dialog and 0 as the button value, after the dialog
                    // has closed.
                    confirmListener.onClick(this, 0);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final AppListAdapter.AppInfo item = (AppListAdapter.AppInfo) appAdapter.getItem(position);
        item.selected = !item.selected;
        // Updates the tapped cell through its holder when one exists; otherwise the whole grid is
        // refreshed.
        AppListAdapter.ViewHolder holder = (AppListAdapter.ViewHolder) view.getTag();
        if (holder == null) {
            appAdapter.notifyDataSetChanged();
        } else {
            holder.editView.setSelected(item.selected);
        }
        // The list mirrors the flags: a package is added on select and removed on deselect.
        if (item.selected) {
            selectedPackages.add(item.packageName);
        } else {
            selectedPackages.remove(item.packageName);
        }
    }
}
