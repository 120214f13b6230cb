/*
 * Shows a dialog listing the installed non-system apps the user has not hidden, with a remove
 * button on each row that hides that app. The constructor builds the view and list adapter, then
 * loadApps scans packages on a worker thread and posts the filtered list through a Handler back to
 * the thread that built the dialog, where the adapter is refilled. Row icons are cached by package
 * name in a map shared by all rows. Calling setNeedsRefresh(true) makes the next show reload the
 * list once.
 */
package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.facebook.ads.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InstalledAppsDialog extends BaseDialog
{
  AppListAdapter adapter;
  Handler handler;
  /**
   * Filled lazily by getView, keyed by package name, and never cleared, so icons survive reloads
   * of the list.
   */
  private HashMap<String, Drawable> iconCache;
  PackageManager packageManager;
  /**
   * Read and reset by show, so one request causes one reload.
   */
  protected boolean needsRefresh = false;

  public InstalledAppsDialog(Context context)
  {
    super(context);
    setTitle(R.string.installed_apps_title);
    setupView(context);
    setSingleButton(context.getResources().getString(R.string.installed_apps_done), null);
    this.iconCache = new HashMap();
    this.packageManager = context.getPackageManager();
    this.handler = new Handler();
    // Must run after handler, packageManager and iconCache are set: the worker posts through
    // handler, and the rows it causes to render read the other two.
    loadApps();
  }

  private boolean isPackageHidden(String packageName) {
    return AppSettings.isAppHidden(this.mContext, packageName);
  }

  private void setupListView()
  {
    ListView listView = (ListView)findViewById(R.id.installed_apps_list);
    listView.setItemsCanFocus(true);
    listView.setCacheColorHint(0);
    AppListAdapter appListAdapter = new AppListAdapter(false);
    this.adapter = appListAdapter;
    listView.setAdapter(appListAdapter);
  }

  // Collects the installed non-system apps that are not hidden on a background thread.
  private void loadApps() {
    // The spinner stays up until the posted runnable hides it, once the scan has finished.
    findViewById(R.id.installed_apps_progress).setVisibility(View.VISIBLE);
    new Thread(new Runnable() {
      public void run() {
        List<ApplicationInfo> installedApps = FexApplication.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        final ArrayList apps = new ArrayList();
        for(ApplicationInfo appInfo : installedApps) {
          if (!InstalledAppsDialog.this.isPackageHidden(appInfo.packageName)) {
            // Masking leaves either 0 or the flag's positive value, so "<= 0" keeps only apps
            // whose system bit is clear; a system app gives FLAG_SYSTEM, which is above 0, and is
            // skipped.
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
              apps.add(appInfo);
            }
          }
        }

        // The views and adapter are touched only inside this posted runnable, so they change on
        // the handler's thread rather than the worker; the adapter's list is replaced whole.
        InstalledAppsDialog.this.handler.post(new Runnable() {
          public void run() {
            InstalledAppsDialog.this.findViewById(R.id.installed_apps_progress).setVisibility(View.GONE);
            InstalledAppsDialog.this.adapter.setApps(apps);
            InstalledAppsDialog.this.adapter.notifyDataSetChanged();
          }
        });
      }
    }).start(); }

  protected int getLayoutId() {
    return R.layout.installed_apps_dialog;
  }

  protected void setupView(Context context) {
    View view = InflaterProvider.from(context).inflate(getLayoutId(), null);
    view.setMinimumWidth(1000);
    setContentView(view);
    setupListView();
  }

  public void setNeedsRefresh(boolean needsRefresh) {
    this.needsRefresh = needsRefresh;
  }

  public void dismiss()
  {
    super.dismiss();
  }

  public void show()
  {
    super.show();
    // The flag is cleared before reloading, so later shows without a new request reuse the current
    // list.
    if (this.needsRefresh) {
      this.needsRefresh = false;
      loadApps();
    }
  }

  class AppListAdapter extends BaseAdapter {

    List<ApplicationInfo> apps;
    boolean showSystemApps = false;

    public AppListAdapter(boolean showSystemApps) {
      this.showSystemApps = showSystemApps;
    }

    public void setApps(List<ApplicationInfo> apps) {
      this.apps = apps;
    }

    /**
     * Reports 0 until the first load delivers a list, so the list can draw before the scan
     * completes.
     */
    public int getCount() {
      int i = 0;
      if (this.apps != null)
        i = this.apps.size();
      return i;
    }

    public Object getItem(int position) {
      return this.apps.get(position);
    }

    public long getItemId(int position) {
      return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
      View view = null;
      final InstalledAppsDialog.ViewHolder holder;
      // A new row is inflated and its child views are looked up once, then kept in the tag;
      // recycled rows reuse that holder.
      if (convertView == null) {
        view = InflaterProvider.from(InstalledAppsDialog.this.mContext).inflate(R.layout.installed_app_item, null);
        holder = new InstalledAppsDialog.ViewHolder();
        holder.icon = (ImageView) view.findViewById(R.id.icon);
        holder.label = (TextView) view.findViewById(R.id.installed_app_label);
        holder.label.setTextColor(ThemeManager.getInstance().getColor(R.color.dialog_text_color));
        holder.removeButton = (ImageView) view.findViewById(R.id.installed_app_remove);
        holder.removeButton.setImageDrawable(InstalledAppsDialog.this.mContext.getResources().getDrawable(R.drawable.installed_app_remove));
        holder.removeButton.setFocusable(true);
        view.setTag(holder);
      }
      else {
          holder = (InstalledAppsDialog.ViewHolder)convertView.getTag();
        view = convertView;
      }

      view.setFocusable(false);
      final ApplicationInfo info = this.apps.get(position);

      Drawable icon = InstalledAppsDialog.this.iconCache.get(info.packageName);
      // On a cache miss the icon is fetched and stored; if the package is gone it stays null, and
      // setting null clears any icon left on a recycled row.
      if (icon == null) {
        try {
          icon = InstalledAppsDialog.this.packageManager.getApplicationIcon(info.packageName);
          InstalledAppsDialog.this.iconCache.put(info.packageName, icon);
        } catch (PackageManager.NameNotFoundException e) {
          // package no longer installed: show no icon
        }
      }
      holder.icon.setImageDrawable(icon);

      // Defaults to the package name and is replaced only when the label lookup succeeds.
      String label = info.packageName;
      try {
        label = InstalledAppsDialog.this.packageManager.getApplicationLabel(InstalledAppsDialog.this.packageManager.getApplicationInfo(info.packageName, 0)).toString();
      } catch (PackageManager.NameNotFoundException e) {
        // fall back to the package name as label
      }

      holder.label.setText(label);
      final String finalLabel = label;
      // The listener is set again on every bind because rows are recycled, so it must capture this
      // position's app and label.
      holder.removeButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v)
        {
          // Hiding is saved in settings, so later loads filter the app out through
          // isPackageHidden; removing it here updates the open list at once.
          AppSettings.hideApp(InstalledAppsDialog.this.mContext, info.packageName, finalLabel);
          AppListAdapter.this.apps.remove(info);
          AppListAdapter.this.notifyDataSetChanged();
        }
      });
      return view;
    }

  }
  private static class ViewHolder {
    ImageView icon;
    TextView label;
    ImageView removeButton;
  }


}
