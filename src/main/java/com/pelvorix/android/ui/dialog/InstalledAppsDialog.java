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

/**
 * Lists installed non-system apps that are not hidden. Each row has a button that hides that app.
 */
public class InstalledAppsDialog extends BaseDialog
{
  AppListAdapter adapter;
  Handler handler;
  private HashMap<String, Drawable> iconCache;
  PackageManager packageManager;
  protected boolean needsRefresh = false;

  public InstalledAppsDialog(Context paramContext)
  {
    super(paramContext);
    setTitle(R.string.installed_apps_title);
    // The layout has to be set up before loadApps() runs, because loadApps() uses the progress
    // view from the layout and the adapter created in setupListView().
    setupView(paramContext);
    String str = paramContext.getResources().getString(R.string.installed_apps_done);
    setSingleButton(str, null);
    this.iconCache = new HashMap();
    this.packageManager = paramContext.getPackageManager();
    loadApps();
    this.handler = new Handler();
  }

  private boolean isPackageHidden(String packageName) {
    return AppSettings.isAppHidden(this.mContext, packageName);
  }

  private void setupListView()
  {
    ListView localListView = (ListView)findViewById(R.id.installed_apps_list);
    localListView.setItemsCanFocus(true);
    localListView.setCacheColorHint(0);
    AppListAdapter localAppListAdapter = new AppListAdapter(false);
    this.adapter = localAppListAdapter;
    localListView.setAdapter(localAppListAdapter);
  }

  // Collects the installed non-system apps that are not hidden on a background thread.
  private void loadApps() {
    findViewById(R.id.installed_apps_progress).setVisibility(0);
    new Thread(new Runnable() {
      public void run() {
        List<ApplicationInfo> localList1 = FexApplication.getInstalledApplications(8192);
        final ArrayList localArrayList = new ArrayList();
        for(ApplicationInfo localApplicationInfo : localList1) {
          if (!InstalledAppsDialog.this.isPackageHidden(localApplicationInfo.packageName)) {
            // Apps with ApplicationInfo.FLAG_SYSTEM set are left out.
            if ((localApplicationInfo.flags & 0x1) <= 0) {
              localArrayList.add(localApplicationInfo);
            }
          }
        }

        // The list is built off the main thread, but views and the adapter may only be touched on
        // it. The posted task replaces the adapter's list wholesale instead of merging.
        InstalledAppsDialog.this.handler.post(new Runnable() {
          public void run() {
            InstalledAppsDialog.this.findViewById(R.id.installed_apps_progress).setVisibility(8);
            InstalledAppsDialog.this.adapter.setApps(localArrayList);
            InstalledAppsDialog.this.adapter.notifyDataSetChanged();
          }
        });
      }
    }).start(); }

  protected int getLayoutId() {
    return R.layout.installed_apps_dialog;
  }

  protected void setupView(Context paramContext) {
    View localView = InflaterProvider.from(paramContext).inflate(getLayoutId(), null);
    localView.setMinimumWidth(1000);
    setContentView(localView);
    setupListView();
  }

  public void setNeedsRefresh(boolean paramBoolean) {
    this.needsRefresh = paramBoolean;
  }

  public void dismiss()
  {
    super.dismiss();
  }

  public void show()
  {
    super.show();
    if (this.needsRefresh) {
      // The flag is cleared before reloading so one request triggers one reload.
      this.needsRefresh = false;
      loadApps();
    }
  }

  class AppListAdapter extends BaseAdapter {

    List<ApplicationInfo> apps;
    boolean showSystemApps = false;

    public AppListAdapter(boolean arg2) {
      this.showSystemApps = arg2;
    }

    public void setApps(List<ApplicationInfo> paramList) {
      this.apps = paramList;
    }

    public int getCount() {
      // The adapter reports no rows until the first load delivers a list.
      int i = 0;
      if (this.apps != null)
        i = this.apps.size();
      return i;
    }

    public Object getItem(int paramInt) {
      return this.apps.get(paramInt);
    }

    public long getItemId(int paramInt) {
      // Ids are positions, so they shift after a removal.
      return paramInt;
    }

    public View getView(final int position, View paramView, ViewGroup paramViewGroup) {
      View localView = null;
      final InstalledAppsDialog.ViewHolder localViewHolder;
      // The holder, text colour and remove icon are set only when a row is inflated. Recycled rows
      // reuse them.
      if (paramView == null) {
        localView = InflaterProvider.from(InstalledAppsDialog.this.mContext).inflate(R.layout.installed_app_item, null);
        localViewHolder = new InstalledAppsDialog.ViewHolder();
        ImageView localObject = (ImageView) localView.findViewById(R.id.icon);
        localViewHolder.icon = ((ImageView)localObject);
        TextView localTextView = (TextView) localView.findViewById(R.id.installed_app_label);
        localViewHolder.label = localTextView;
        localViewHolder.label.setTextColor(ThemeManager.getInstance().getColor(R.color.dialog_text_color));
        ImageView localImageView = (ImageView) localView.findViewById(R.id.installed_app_remove);
        localViewHolder.removeButton = localImageView;
        localViewHolder.removeButton.setImageDrawable(InstalledAppsDialog.this.mContext.getResources().getDrawable(R.drawable.installed_app_remove));
        localViewHolder.removeButton.setFocusable(true);
        localView.setTag(localViewHolder);
      }
      else {
          localViewHolder = (InstalledAppsDialog.ViewHolder)paramView.getTag();
        localView = paramView;
      }

      // The row itself stays unfocusable so focus can land on the remove button.
      localView.setFocusable(false);
      final ApplicationInfo info = this.apps.get(position);

      // Only found icons are cached, so a missing package is looked up again on each bind. Reloads
      // do not clear the cache.
      Drawable localDrawable = (Drawable)InstalledAppsDialog.this.iconCache.get(info.packageName);
      if (localDrawable == null) {
        try {
          String str = info.packageName;
          localDrawable = InstalledAppsDialog.this.packageManager.getApplicationIcon(str);
          InstalledAppsDialog.this.iconCache.put(info.packageName, localDrawable);
        } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
          // package no longer installed: show no icon
        }
      }
      localViewHolder.icon.setImageDrawable(localDrawable);

      String label = info.packageName;
      try {
        label = InstalledAppsDialog.this.packageManager.getApplicationLabel(InstalledAppsDialog.this.packageManager.getApplicationInfo(info.packageName, 0)).toString();
      } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
        // fall back to the package name as label
      }

      localViewHolder.label.setText(label);
      final String finalLabel = label;
      // A new listener is set on every bind, so a recycled row always removes the app it currently
      // shows, not the one it was first built for.
      localViewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View paramV)
        {
          AppSettings.hideApp(InstalledAppsDialog.this.mContext, info.packageName, finalLabel);
          // This edits the list handed over by loadApps() on the main thread, so the row
          // disappears at once.
          AppListAdapter.this.apps.remove(info);
          AppListAdapter.this.notifyDataSetChanged();
        }
      });
      return localView;
    }

  }
  private static class ViewHolder {
    ImageView icon;
    TextView label;
    ImageView removeButton;
  }


}
