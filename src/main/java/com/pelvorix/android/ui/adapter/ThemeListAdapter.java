/*
 * Shows the theme list from ThemeManager and reports choices to the caller through a Handler:
 * message 1 carries a newly selected position and message 2 a position whose icon was tapped.
 * Position 0 is special-cased: it skips the lock and version checks and gets a fixed icon. Other
 * rows show an unlock button while their lock key is locked. Otherwise they show a check box when
 * installed at a version no older than the app's, or a launch, install or download button. A
 * listener registered with UnlockManager at construction refreshes the list when a theme lock
 * changes, and unregisterListener detaches it.
 */
package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvorix.android.pop.AppConstants;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.unlock.LockPrefs;
import com.pelvorix.android.pop.app.unlock.UnlockManager;
import com.pelvorix.android.pop.esclasses.InflaterProvider;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.TraceRoute;
import com.pelvorix.android.ui.theme.ThemeInfo;
import com.pelvorix.android.ui.theme.ThemeManager;

import app.filetask.Theme;

import java.io.File;

//
// list adapter for theme select
//
public class ThemeListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Handler that receives selection and icon messages. It may be null, in which case the
     * messages are dropped.
     */
    private Handler handler;
    /**
     * The row whose check box is checked. It is changed only through setSelectedIndex, which also
     * sends message 1.
     */
    private int selectedIndex;
    private boolean enabled;
    private UnlockManager.LockThemeListener themeListener;

    public ThemeListAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        selectedIndex = 0;
        enabled = true;

        registerListener();
    }

    private void bindThemeRow(final int position, ThemeViewHolder holder, final ThemeInfo theme,
                              boolean installed, boolean matched, View convertView) {
        // Only installed themes that pass the version check get a check box, and tapping anywhere
        // in the container selects that row.
        if (installed && matched) {
            holder.actionButton.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(selectedIndex == position);
            holder.container.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    setSelectedIndex(position);
                }
            });
        } else {
            holder.actionButton.setVisibility(View.VISIBLE);
            if (installed) {
                // An installed theme whose version is too old gets a launch label instead of a
                // check box.
                holder.actionButton.setText(context.getString(R.string.launch));
            } else {
                // No separator is added, so getDirectory must end in one. Example: name
                // "com.pelvorix.android.pop.dark", version 5 gives
                // "<dir>com.pelvorix.android.pop.dark5.apk".
                String apkFilePath = theme.getDirectory() + theme.packageName + theme.version + ".apk";
                File apkFile = new File(apkFilePath);
                //if downloaded, install now
                if (apkFile.exists()) {
                    holder.actionButton.setText(context.getString(R.string.install_file_apk));
                } else {
                    holder.actionButton.setText(context.getString(R.string.action_download));
                }
            }
            holder.checkBox.setVisibility(View.GONE);
            // The container click is cleared so that a recycled row does not keep a selection
            // listener from its previous theme.
            holder.container.setOnClickListener(null);
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Every label in this branch runs theme.download when tapped. One package also
                    // logs a click event.
                    theme.download(context, handler);
                    if ("com.pelvorix.android.pop.dark".equals(theme.packageName)) {
                        StatisticsManager.getInstance().logEvent("theme_dark_dl_click", "click");
                    }
                }
            });
        }
        // The outer view's listener is cleared too, because bindUnlockButton sets one there on
        // locked rows.
        convertView.setOnClickListener(null);
    }

    private void registerListener() {
        themeListener = new UnlockManager.LockThemeListener() {

            @Override
            public void onLockChanged(String lockFeature) {
                // Only lock features that map to a theme needing unlock go further. Of those, the
                // three named features trigger a list refresh.
                Theme theme = app.filetask.ThemeManager.getInstance().getTheme(lockFeature);
                if (theme == null || !theme.requiresUnlock()) {
                    return;
                }
                if ("lock_theme".equalsIgnoreCase(lockFeature)
                        || "lock_summer_theme".equalsIgnoreCase(lockFeature)
                        || "lock_dawn_theme".equalsIgnoreCase(lockFeature)) {
                    Theme theme2 = app.filetask.ThemeManager.getInstance().getTheme(lockFeature);
                    if (theme2 == null || !theme2.requiresUnlock()) {
                        return;
                    }

                    //lock changed, so refresh theme list
                    notifyDataSetChanged();
                }
            }
        };
        // The listener holds this adapter until unregisterListener removes it.
        UnlockManager.getInstance().addListener(themeListener);
    }

    public void unregisterListener() {
        if (themeListener != null) {
            UnlockManager.getInstance().removeListener(themeListener);
        }
    }

    public void setSelectedIndex(int position) {
        selectedIndex = position;
        sendMessage(1, position);
    }

    private void sendMessage(int what, int extra) {
        // With a null handler the message is dropped silently.
        Message message = new Message();
        message.what = what;
        message.arg1 = extra;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    public void bindUnlockButton(ThemeViewHolder holder, View convertView, String featureId) {

        // The builder's own click listener is empty, and the one UnlockManager creates is what
        // runs. It is set on the whole row, the container and the button, so any tap starts
        // unlocking.
        UnlockManager.Builder builder = new UnlockManager.Builder()
                .setContext(context)
                .setLockId(featureId)
                .setTrace(TraceRoute.create("ThemeAct", featureId))
                .setSceneName("unlock_theme")
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                    }
                });
        View.OnClickListener listener = (View.OnClickListener) UnlockManager.getInstance()
                .createClickListener(builder);
        convertView.setOnClickListener(listener);
        holder.container.setOnClickListener(listener);
        holder.checkBox.setVisibility(View.GONE);

        holder.actionButton.setVisibility(View.VISIBLE);
        holder.actionButton.setOnClickListener(listener);
        holder.actionButton.setText(context.getResources().getString(R.string.unlock_unlock));
    }

    public void selectThemeByName(String name) {
        boolean foundTheme = false;
        int index = -1;
        // A linear scan by package name selects the first match. An unknown name changes nothing.
        for (int i = 0; i < this.getCount(); i++) {
            ThemeInfo theme = this.getThemeAt(i);
            if (theme != null && theme.packageName.equals(name)) {
                foundTheme = true;
                index = i;
                break;
            }
        }
        if (foundTheme) {
            setSelectedIndex(index);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public ThemeInfo getThemeAt(int position) {
        ThemeInfo theme = null;
        try {
            // Any failure, such as an out-of-range position, returns null.
            if (ThemeManager.getInstance().getThemes() != null)
                theme = (ThemeInfo) ThemeManager.getInstance().getThemes().get(position);
        } catch (Exception e) {
        }
        return theme;
    }


    public int getCount() {
        if (ThemeManager.getInstance().getThemes() != null)
            return ThemeManager.getInstance().getThemes().size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return getThemeAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ThemeViewHolder holder;
        if (convertView == null) {
            convertView = InflaterProvider.getInflater(context).inflate(R.layout.theme_list_item, null);
            holder = new ThemeViewHolder();
            holder.container = (LinearLayout) convertView.findViewById(R.id.theme_info);
            holder.actionButton = (Button) convertView.findViewById(R.id.action_button);
            holder.icon = (ImageView) convertView.findViewById(R.id.theme_icon);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_checkbox);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            convertView.setTag(holder);
        } else {
            holder = (ThemeViewHolder) convertView.getTag();
        }

        ThemeInfo theme = getThemeAt(position);
        if (theme == null) {
            return null;
        }

        boolean installed = theme.isInstalled(context);
        boolean matched = true;
        // The version check runs only for installed rows other than 0, and matched stays true if
        // the package cannot be found. Example: theme versionCode 40 against app version 41 gives
        // false, so the row offers launch instead of a check box.
        if (position != 0 && installed) {
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(theme.packageName, 0);
                matched = packageInfo.versionCode >= AppConstants.getVersionCode();
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        if (installed && !context.getPackageName().equals(theme.packageName)) {
            theme.launch();
        }

        if (position == 0) {
            bindThemeRow(position, holder, theme, installed, matched, convertView);
        } else {
            // Locked themes get the unlock button in place of the check box or the launch, install
            // or download row.
            if (LockPrefs.isLocked(theme.lockKey, true)) {
                //show unlock button
                bindUnlockButton(holder, convertView, theme.lockKey);
            } else {
                //show install or download button
                bindThemeRow(position, holder, theme, installed, matched, convertView);
            }
        }

        if (position <= 0) {
            holder.icon.setImageResource(R.drawable.custom_theme_icon);
        } else {
            // Rows other than 0 load the theme's icon with the handler and fall back to a default
            // thumbnail when none comes back.
            Drawable drawable = theme.loadIcon(context, handler);
            if (drawable != null) {
                holder.icon.setImageDrawable(drawable);
            } else {
                holder.icon.setImageResource(R.drawable.icon_default_thumbnail);
            }
        }
        // The theme's picture opens its settings, such as its folder colour (message 2).
        holder.icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendMessage(2, position);
            }
        });
        holder.titleView.setText(theme.title);
        // The progress bar and the action button are bound to this theme again on every call,
        // because recycled rows carry them over from other themes.
        theme.bindProgress(holder.progressBar);
        theme.bindButton(holder.actionButton);

        // Only one lock key gets the lock icon. The other titles get a transparent drawable of the
        // same size, so all titles line up.
        Drawable drawableRight = ContextCompat.getDrawable(context, R.drawable.ic_lock);
        Drawable drawableLock = new ColorDrawable(Color.TRANSPARENT);
        if ("lock_dawn_theme".equals(theme.lockKey)) {
            drawableLock = drawableRight;
        }

        // setCompoundDrawables uses the bounds set here, and both drawables take the lock icon's
        // intrinsic size.
        drawableLock.setBounds(0, 0, drawableRight.getIntrinsicWidth(), drawableRight.getIntrinsicHeight());

        holder.titleView.setCompoundDrawables(null, null, drawableLock, null);

        return convertView;
    }

    /**
     * Row views cached in the view's tag, so recycled rows skip findViewById.
     */
    class ThemeViewHolder {
        public ProgressBar progressBar;
        public ImageView icon;
        public Button actionButton;
        public LinearLayout container;
        public TextView titleView;
        public CheckBox checkBox;
    }
}
